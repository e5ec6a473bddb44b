/*
 * Opens the feedback screen for the chosen offboarding reason, passing a source tag, the reason
 * identifier and its feedback hint as intent extras, then dismisses the offboarding dialog.
 */
package app.dialog

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.feedback.FeedbackActivity

class OffboardReasonClick(val fragment: OffboardingDialog, val reason: ModelConfig.OffboardReason): (View) -> Unit {
    override operator fun invoke(view: View) {
        val context = view.context
        // Both values come from the reason this handler was built with, one handler per rendered
        // row.
        val deleteReason = reason.reason
        val feedbackText = reason.feedback_text
        val intent = Intent(context, FeedbackActivity::class.java).apply {
            putExtra("extra_source", SOURCE)
            putExtra("delete_reason", deleteReason)
            putExtra("offboarding_hint", feedbackText)
        }
        fragment.startActivity(intent)
        fragment.dismiss()
    }

    companion object {
        private const val SOURCE = "offboarding"
    }
}
