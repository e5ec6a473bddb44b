/*
 * Click callback taking one view that starts BoostActivity from the given fragment, using the
 * clicked view's context for the intent.
 */
package invitefriends

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment
import de.tallator.bibflirt.ui.payments.BoostActivity
import kotlin.jvm.internal.Lambda

class BoostClickHandler(val fragment: InviteFriendsVisitorFragment) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        fragment.startActivity(Intent(it.context, BoostActivity::class.java))
    }
}
