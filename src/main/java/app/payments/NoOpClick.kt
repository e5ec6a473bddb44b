/*
 * Click handler for the credits fragment that takes a view and performs no action.
 */
package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment

@Suppress("UNUSED_PARAMETER")
class NoOpClick(private val fragment: IabCreditsFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
    }
}
