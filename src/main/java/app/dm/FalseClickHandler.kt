/*
 * On click, opens the profile from the view's context, always passing false.
 */
package app.dm

import android.view.View
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class FalseClickHandler(private val fragment: DirectMessageFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.openProfile(view.context, false)
    }
}
