/*
 * Forwards a dialog's show event to the host dialog's show callback through
 * DialogCallbacks.dispatch, passing the host along.
 */
package app.dialog

import android.content.DialogInterface
import dialog.callbacks.DialogCallbacks
import dialog.style.BaseDialog

internal class ShowListener(
    private val host: BaseDialog,
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        DialogCallbacks.dispatch(host.onShowCallback, host)
    }
}
