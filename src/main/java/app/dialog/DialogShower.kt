package app.dialog

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Shows the app's dialog fragments from their hosts. */
object DialogShower {
    /** Shows [dialog] in [fragmentManager], tagged with the host's class name, unless the host is finishing. */
    @JvmStatic
    fun showUnlessFinishing(context: Context?, dialog: DialogFragment, fragmentManager: FragmentManager) {
        if (context is Activity && context.isFinishing) return
        dialog.show(fragmentManager, (context ?: dialog).javaClass.name)
    }
}
