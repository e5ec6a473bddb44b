/*
 * Function object that passes each clicked view to the fragment's onBenefitClick.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.BoostFragment

class BoostClickedHandler(private val receiver: BoostFragment) : (View) -> Unit {
    override fun invoke(p0: View) {
        receiver.onBenefitClick(p0)
    }
}
