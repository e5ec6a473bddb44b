/*
 * On click, opens the profile, passing true only when the user's own split_group.match_screen is
 * 'a'.
 */
package app.dm

import android.view.View
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class SplitGroupClickHandler(private val fragment: DirectMessageFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.openProfile(view.context, fragment.myProfile().split_group.match_screen == 'a')
    }
}
