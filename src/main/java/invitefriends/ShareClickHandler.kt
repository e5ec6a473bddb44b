/*
 * Click callback that reports "Other" to the fragment's sharedClickedListener before calling its
 * share method.
 */
package invitefriends

import android.view.View
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment
import kotlin.jvm.internal.Lambda

class ShareClickHandler(val fragment: InviteFriendsVisitorFragment) : Lambda<Unit>(1), (View) -> Unit {

    override fun invoke(it: View) {
        fragment.sharedClickedListener.onCompleted("Other")
        fragment.share()
    }
}
