/*
 * Click handler that asks the credits fragment to show its privacy content.
 */
package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment

class ShowPrivacyClick(private val fragment: IabCreditsFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.showPrivacy()
    }
}
