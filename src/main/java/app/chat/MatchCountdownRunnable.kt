/*
 * Updates the match-of-the-day countdown once a second while the fragment is active and the match
 * is not a preview. It reposts itself on the timer view until the match expires, the fragment
 * becomes inactive or the match is gone. On expiry it hides the blockable views instead.
 */
package app.chat

import android.view.View
import app.core.isActiveFragment
import de.tallator.bibflirt.ui.chat.ChatsFragment
import java.util.ConcurrentModificationException
import java.util.Locale

class MatchCountdownRunnable(private val fragment: ChatsFragment) : Runnable {

    override fun run() {
        if (!fragment.isActiveFragment) return
        val motd = fragment.matchOfTheDay ?: return
        if (motd.is_preview) return

        // valid_until is compared in epoch seconds.
        val secondsRemaining = motd.valid_until - System.currentTimeMillis() / 1000

        if (secondsRemaining < 0) {
            // expired: hide the match views
            val views = fragment.blockableViews
            val size = views.size
            for (i in 0..views.lastIndex) {
                // Stops with an exception if the list changes size while views are being hidden.
                if (views.size != size) throw ConcurrentModificationException()
                views[i].visibility = View.GONE
            }
            return
        }

        // Splits the remaining seconds; for example, 3725 gives 1:02:05.
        val seconds = secondsRemaining % 60
        val minutes = secondsRemaining / 60 % 60
        val hours = secondsRemaining / 3600 % 60
        fragment.binding.motdTimeTv.text = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        // Scaled so that remaining time equal to duration gives 3600; with duration 7200 and 3600
        // seconds left, progress is 1800.
        val progress = (secondsRemaining * 3600.0 / motd.duration).toInt()
        fragment.binding.motdProgress.progress = progress

        fragment.binding.motdTimeTv.postDelayed(this, 1000)
    }
}
