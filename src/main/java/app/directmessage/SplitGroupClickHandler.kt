/*
 * Opens the next screen with a flag taken from the config's split group. The flag is true only
 * when match_screen is 'a', so 'b' behaves like the default handler.
 */
package app.directmessage

import android.view.View
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class SplitGroupClickHandler(
    private val fragment: DirectMessageFragment
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val context = view.getContext()
        val cfg = fragment.config
        val sg = cfg.split_group
        val screen = sg.match_screen == 'a'
        DirectMessageFragment.openNextScreen(fragment, context, screen)
    }
}
