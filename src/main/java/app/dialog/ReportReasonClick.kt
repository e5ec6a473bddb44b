/*
 * Records which report reason was tapped and swaps the reason groups for the comment input and
 * submit button, animating the change.
 */
package app.dialog

import android.view.View
import androidx.transition.TransitionManager
import app.binding.ReportBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportReasonClick(val dialog: DialogFragmentReportUser, val binding: ReportBinding): (View) -> Unit {
    override operator fun invoke(view: View) {
        // Only the views for reasons 6 to 9 map to a number; any other view stores -1.
        dialog.pendingReason = when (view.id) {
            R.id.reason_6 -> 6
            R.id.reason_7 -> 7
            R.id.reason_8 -> 8
            R.id.reason_9 -> 9
            else -> -1
        }
        binding.reasonsA.visibility = View.GONE
        binding.reasonsB.visibility = View.GONE
        binding.reasonsC.visibility = View.GONE
        binding.reasonsD.visibility = View.GONE
        binding.commentLayout.visibility = View.VISIBLE
        binding.submitButton.visibility = View.VISIBLE
        binding.commentInput.visibility = View.VISIBLE
        // Focus moves to the comment field so typing can start at once.
        binding.commentInput.requestFocus()
        TransitionManager.beginDelayedTransition(binding.container, null)
    }
}
