/*
 * Counts down to the match-of-the-day reveal while the match is still a preview, reposting itself
 * each second. After the reveal time it shows 0:00:00 and blinks the timer, hidden for the first
 * second of every two. The progress bar stays full at 3600.
 */
package app.chat

import android.view.View
import app.core.isActiveFragment
import de.tallator.bibflirt.ui.chat.ChatsFragment
import java.util.Locale
import kotlin.math.max

class MatchRevealRunnable(private val fragment: ChatsFragment) : Runnable {

    override fun run() {
        if (!fragment.isActiveFragment) return
        val motd = fragment.matchOfTheDay ?: return
        if (!motd.is_preview) return

        // Clamped at zero, so the display never goes negative after the reveal time.
        val secondsRemaining = max(0L, motd.reveal_time - System.currentTimeMillis() / 1000)

        val seconds = secondsRemaining % 60
        val minutes = secondsRemaining / 60 % 60
        val hours = secondsRemaining / 3600 % 60
        val timer = fragment.binding.motdTimeTv

        timer.visibility = if (secondsRemaining == 0L && System.currentTimeMillis() % 2000 < 1000) View.INVISIBLE
        else View.VISIBLE

        timer.text = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        fragment.binding.motdProgress.progress = 3600
        fragment.binding.motdTimeTv.postDelayed(this, 1000)
    }
}
