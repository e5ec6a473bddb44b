/*
 * Updates the match-of-the-day countdown text and progress bar once a second until valid_until
 * passes, then hides the match views.
 */
package app.chat.adapter

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatsFragment
import app.util.isFragmentActive
import java.util.Locale

class MatchCountdownRunnable(
    private val fragment: ChatsFragment
) : Runnable {

    override fun run() {
        if (!isFragmentActive(fragment)) return
        val motd = fragment.matchOfTheDay ?: return
        if (motd.is_preview) return
        // Current time in seconds, subtracted directly from valid_until.
        val now = System.currentTimeMillis() / 1000
        val timeRemaining = motd.valid_until - now
        if (timeRemaining < 0L) {
            for (view in fragment.motdViews()) view.visibility = View.GONE
            return
        }
        val sec = timeRemaining % 60
        val min = (timeRemaining / 60) % 60
        val hr = (timeRemaining / 3600) % 60
        fragment.binding.motdTimeTv.text = String.format(Locale.getDefault(), "%d:%02d:%02d", hr, min, sec)
        val duration: Long = (motd.duration)
        // Scales remaining time against duration, e.g. 1800 s left of 3600 gives 1800.
        val progressSteps: Int = (timeRemaining * 3600.0 / duration).toInt()
        fragment.binding.motdProgress.progress = progressSteps
        // Reposts itself each second, and stops only through one of the early returns.
        fragment.binding.motdTimeTv.postDelayed(this, 1000L)
    }
}
