package feedback

import androidx.lifecycle.lifecycleScope
import app.dialogs.WarningDialogFragment
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * The delete button of the offboarding confirmation: deletes the account (DELETE api2/profile) and
 * logs out, on the host activity's scope so it runs on after the dialog has closed.
 */
class DeleteConfirmAction(
    private val builder: WarningDialogFragment.Builder,
    private val fragment: FeedbackFragment,
) : () -> Unit {
    override fun invoke() {
        builder.activity.lifecycleScope.launch { fragment.deleteUserProfile() }
    }
}

/** Runs whenever the offboarding confirmation closes; the feedback was already posted, so only the close is logged. */
class DismissAction(private val fragment: FeedbackFragment) : () -> Unit {
    override fun invoke() {
        AppLog.tree.d("offboarding confirmation closed, fragment added: %s", fragment.isAdded)
    }
}
