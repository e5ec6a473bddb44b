package androidx.fragment.app

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.core.AppContextHolder
import app.core.ToastFactory

/**
 * Inlined helpers under the minified name androidx.fragment.app.m_2 (written from the callers):
 * show a dialog fragment, toast a string resource, inflate a layout with an activity's inflater,
 * finish a string.
 * The string arguments are the expression texts of the inlined code.
 */
object m_2 {
    /** Shows [dialog] in [fragmentManager], tagged with the host's class name, unless the host is finishing. */
    @JvmStatic
    fun j(context: Context?, dialog: DialogFragment, fragmentManager: FragmentManager) {
        if (context is Activity && context.isFinishing) return
        dialog.show(fragmentManager, (context ?: dialog).javaClass.name)
    }

    /** Shows a toast of the string resource (duration 0 short, 1 long). */
    @JvmStatic
    fun i(@StringRes resId: Int, @Suppress("UNUSED_PARAMETER") expression: String, duration: Int) {
        ToastFactory.makeToast(duration, AppContextHolder.internalCtx.resources.getText(resId)).show()
    }

    /** Appends both texts and returns the whole text (inlined string building). */
    @JvmStatic
    fun h(builder: StringBuilder, first: String?, second: String?): String =
        builder.append(first).append(second).toString()

    /** Inflates [layoutId] with the activity's layout inflater. */
    @JvmStatic
    fun e(
        activity: Activity,
        @Suppress("UNUSED_PARAMETER") expression: String,
        @LayoutRes layoutId: Int,
        root: ViewGroup?,
        attachToRoot: Boolean
    ): View = activity.layoutInflater.inflate(layoutId, root, attachToRoot)
}
