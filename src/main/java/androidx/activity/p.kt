package androidx.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.collection.ArrayMap
import androidx.core.net.toFile
import app.analytics.BranchEventLogger
import app.analytics2.EventTracker
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import java.io.File

/**
 * Library helpers under the minified name androidx.activity.p (written from the callers), each
 * handing on to the library: arrayMapOf, Uri.toFile and material-dialogs' action buttons; [i] is the Branch
 * event tracker.
 */
object p {
    /** The Branch event tracker of app.analytics2.Analytics (hands on to BranchEventLogger). */
    @JvmField
    val i: EventTracker = object : EventTracker {
        override fun logEvent(context: Context, eventName: String, bundle: Bundle?) =
            BranchEventLogger.logEvent(context, eventName, bundle)

        override fun logValueEvent(context: Context, value: Double, bundle: Bundle) =
            BranchEventLogger.logValueEvent(context, value, bundle)

        override fun setUserId(id: String) = BranchEventLogger.setUserID(id)

        override fun setUserProperty(value: Any?, name: String) = BranchEventLogger.setUserProperty(name, value?.toString())
    }

    /** An ArrayMap of the pairs (androidx.collection arrayMapOf). */
    @JvmStatic
    fun <K, V> h(vararg pairs: Pair<K, V>): ArrayMap<K, V> =
        ArrayMap<K, V>(pairs.size).apply { pairs.forEach { put(it.first, it.second) } }

    /** The file of a file: uri (androidx.core.net toFile). */
    @JvmStatic
    fun v(uri: Uri): File = uri.toFile()

    /** The dialog's action button; [which] counts from 1: 1 positive, 2 negative, 3 neutral. */
    @JvmStatic
    fun j(dialog: MaterialDialog, which: Int): View = dialog.getActionButton(WhichButton.values()[which - 1])

    /** Enables or disables the dialog's positive button. */
    @JvmStatic
    fun t(dialog: MaterialDialog, enabled: Boolean) = dialog.setActionButtonEnabled(WhichButton.POSITIVE, enabled)
}
