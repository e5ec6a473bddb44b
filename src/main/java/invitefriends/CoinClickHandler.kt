/*
 * Tracks click bursts in the fragment's counter and lastTime fields; the fourth click of a burst
 * spins the view around its centre.
 */
package invitefriends

import android.view.View
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment

class CoinClickHandler(private val receiver: Any) : (View) -> Unit {

    // Spins the coin once it has been clicked four times within three seconds
    override fun invoke(p1: View) {
        val receiver = this.receiver as InviteFriendsVisitorFragment
        val thisTime = System.currentTimeMillis()
        val lastTime = receiver.lastTime
        // lastTime stays at a burst's first click, so the 3000 ms window covers the whole burst; a
        // fifth click only counts.
        if (lastTime != 0L && thisTime - lastTime <= 3000) {
            receiver.counter++
        } else {
            receiver.lastTime = thisTime
            receiver.counter = 1
        }
        if (receiver.counter == 4) {
            p1.pivotX = p1.width / 2f
            p1.pivotY = p1.height / 2f
            p1.rotation = 0f
            p1.animate().rotation(360f).start()
        }

    }
}
