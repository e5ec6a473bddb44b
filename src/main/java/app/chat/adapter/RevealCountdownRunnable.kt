/*
 * While the match of the day is a preview, shows a once-a-second countdown to reveal_time, with
 * the progress bar held full.
 */
package app.chat.adapter

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatsFragment
import app.util.isFragmentActive
import java.util.Locale
import kotlin.math.max

class RevealCountdownRunnable(private val fragment: ChatsFragment) : Runnable {

  override fun run() {
    if (!fragment.isFragmentActive()) return
    val matchOfTheDay = fragment.matchOfTheDay ?: return
    if (!matchOfTheDay.is_preview) return
    val millis = System.currentTimeMillis() / 1000
    // Clamped at zero, so the display stays at 0:00:00 once the reveal time has passed.
    val timeRemaining = max(0L, matchOfTheDay.reveal_time - millis)
    val sec = timeRemaining % 60
    val min = timeRemaining / 60 % 60
    val hr = timeRemaining / 3600 % 60
    // blink the time text once the countdown has reached zero
    if ((timeRemaining == 0L) && (System.currentTimeMillis() % 2000 < 1000)) fragment.binding.motdTimeTv.visibility = View.INVISIBLE
    else fragment.binding.motdTimeTv.visibility = View.VISIBLE
    fragment.binding.motdTimeTv.text = String.format(Locale.getDefault(), "%d:%02d:%02d", hr, min, sec)
    // Progress is fixed at 3600 during the preview.
    fragment.binding.motdProgress.progress = 3600
    // Keeps looping until the fragment is inactive or the match is no longer a preview.
    fragment.binding.motdTimeTv.postDelayed(this, 1000)
  }
}
