/*
 * Forwards a dialog's dismiss event to the host dialog's dismiss callbacks through
 * DialogCallbacks.dispatch, passing the host along.
 */
package app.dialog

import android.content.DialogInterface
import dialog.callbacks.DialogCallbacks
import dialog.style.BaseDialog

internal class DismissListener(
    private val host: BaseDialog,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        DialogCallbacks.dispatch(host.dismissCallbacks, host)
    }
}
