/*
 * Tap handler that opens the next screen using the view's context, with the screen flag always
 * false.
 */
package app.directmessage

import android.view.View
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class OpenDefaultScreenTapHandler(
    private val fragment: DirectMessageFragment
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val context = view.getContext()
        DirectMessageFragment.openNextScreen(fragment, context, false)
    }
}
