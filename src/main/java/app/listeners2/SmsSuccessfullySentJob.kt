/*
 * Shows the result of an SMS send in the progress fragment. It then pauses briefly and navigates
 * to the given destination, unless that destination id is zero.
 */
package app.listeners2

import android.view.View
import app.core.findNavControllerSafely
import de.tallator.bibflirt.ui.login.phone.ProgressFragment
import kotlinx.coroutines.delay

class SmsSuccessfullySentJob(
    private val fragment: ProgressFragment,
    private val success: Boolean,
    private val destinationId: Int,
) {
    suspend fun run() {
        val view = fragment.binding
        // On success the spinner is hidden and the done icon is shown; on failure it is the other
        // way round.
        view.progress.visibility = if (success) View.GONE else View.VISIBLE
        view.doneIv.visibility = if (!success) View.GONE else View.VISIBLE
        // Without a destination there is nothing to navigate to
        if (destinationId == 0) {
            return
        }
        // The 300 ms pause keeps the result visible before the screen changes.
        delay(300)
        // Navigation is skipped when no nav controller can be found.
        findNavControllerSafely(fragment)?.navigate(destinationId, null)
    }
}
