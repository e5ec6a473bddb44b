/*
 * Suspending countdown for the credits fragment that shows the remaining seconds in its countdown
 * view once per second, then hides that view and reveals the no-thanks button with animated
 * transitions.
 */
package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import androidx.transition.TransitionManager as TransitionHelper
import kotlinx.coroutines.delay

class CloseTimerCoroutine(private val fragment: IabCreditsFragment) {

    suspend operator fun invoke() {
        var countdown = fragment.config.split_group.credits_countdown
        // A configured start of zero or below skips straight to the reveal; a start of 3 shows 3,
        // 2, 1 over three seconds.
        while (countdown > 0) {
            fragment.countdown?.text = countdown.toString()
            delay(1000)
            countdown--
        }
        TransitionHelper.beginDelayedTransition(
            fragment.root, null
        )
        fragment.countdown?.visibility =
            View.GONE
        // Keeps the hide and reveal transitions 150 ms apart.
        delay(150)
        TransitionHelper.beginDelayedTransition(
            fragment.root, null
        )
        fragment.noThanksBtn.visibility = View.VISIBLE
    }
}
