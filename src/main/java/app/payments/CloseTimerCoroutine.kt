package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import transition.TransitionHelper
import util.ListUtils

/**
 * Counts down the configured number of seconds on the countdown view, then swaps it for the close
 * button.
 */
class CloseTimerCoroutine(private val fragment: IabCreditsFragment) {

    suspend operator fun invoke() {
        var countdown = fragment.config().split_group.credits_countdown
        // A countdown of zero or less skips the loop and reveals the close button at once.
        while (countdown > 0) {
            fragment.countdownDelegate.getValue(
                fragment,
                IabCreditsFragment.delegatedProperties[2]
            )?.text = countdown.toString()
            // One second per tick, so a countdown of 5 shows 5 down to 1 over five seconds.
            ListUtils.delay(1000)
            countdown--
        }
        TransitionHelper.beginDelayedTransition(
            fragment.rootLayoutDelegate.getValue(
                fragment,
                IabCreditsFragment.delegatedProperties[0]
            ), null
        )
        fragment.countdownDelegate.getValue(fragment, IabCreditsFragment.delegatedProperties[2])?.visibility =
            View.GONE
        // Waits 150 ms between hiding the countdown and showing the button, so the two transitions
        // run one after another.
        ListUtils.delay(150)
        TransitionHelper.beginDelayedTransition(
            fragment.rootLayoutDelegate.getValue(
                fragment,
                IabCreditsFragment.delegatedProperties[0]
            ), null
        )
        fragment.closeButton().visibility = View.VISIBLE
    }
}
