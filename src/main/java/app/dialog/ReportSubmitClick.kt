/*
 * Passes the user id, the earlier picked reason and the typed comment to the dialog's listener, if
 * set, then closes the dialog.
 */
package app.dialog

import android.view.View
import app.binding.ReportBinding
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportSubmitClick(val binding: ReportBinding, val dialog: DialogFragmentReportUser): (View) -> Unit {
    override operator fun invoke(view: View) {
        val commentText = binding.commentInput.text.toString()
        dialog.listener?.onReport(dialog.userId, dialog.pendingReason, commentText)
        dialog.dismiss()
    }
}
