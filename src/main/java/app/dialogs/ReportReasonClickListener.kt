/*
 * Handles a tap on a report reason. It records the reason number on the dialog, hides the four
 * reason views, and shows the title, description, warning icon, send and cancel buttons and the
 * text field. The text field then takes focus.
 */
package app.dialogs

import android.view.View
import app.binding.ReportUserBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportReasonClickListener(val binding: ReportUserBinding, val dialog: DialogFragmentReportUser): (View) -> Unit {
    override fun invoke(view: View) {
        // Maps the tapped view's id to its reason number; any other id gives -1.
        dialog.reasonId = when (view.id) {
            R.id.reason_6 -> 6
            R.id.reason_7 -> 7
            R.id.reason_8 -> 8
            R.id.reason_9 -> 9
            else -> -1
        }
        binding.reportTitle.visibility = View.VISIBLE
        binding.reportDescription.visibility = View.VISIBLE
        binding.warningIcon.visibility = View.VISIBLE
        binding.reason6.visibility = View.GONE
        binding.reason7.visibility = View.GONE
        binding.reason8.visibility = View.GONE
        binding.reason9.visibility = View.GONE
        binding.reason8Send.visibility = View.VISIBLE
        binding.reason8Cancel.visibility = View.VISIBLE
        binding.reasonEt.visibility = View.VISIBLE
        binding.reason8Send.visibility = View.VISIBLE
        binding.reasonEt.requestFocus()
        androidx.transition.TransitionManager.beginDelayedTransition(binding.rootView)

    }

}
