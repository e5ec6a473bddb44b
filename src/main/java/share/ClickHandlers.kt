package share

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment
import de.tallator.bibflirt.ui.payments.BoostActivity

/*
 * Written for the build: click handlers of the "invite friends" (visitors) screen, which the
 * first commit lacks under these names.
 */

/** The action button opens the boost screen. */
class ActionClickHandler(private val fragment: InviteFriendsVisitorFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.startActivity(Intent(view.context, BoostActivity::class.java))
    }
}

/** Spins the coin once it has been tapped four times within three seconds. */
class CoinClickHandler(private val fragment: InviteFriendsVisitorFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val now = System.currentTimeMillis()
        // The three-second window counts from the first tap of a run.
        if (fragment.timestamp != 0L && now - fragment.timestamp <= 3000) {
            fragment.counter++
        } else {
            fragment.timestamp = now
            fragment.counter = 1
        }
        if (fragment.counter == 4) {
            view.pivotX = view.width / 2f
            view.pivotY = view.height / 2f
            view.rotation = 0f
            view.animate().rotation(360f).start()
        }
    }
}
