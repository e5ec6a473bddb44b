/*
 * Click handler that starts the subscription purchase flow for the fragment's payment package, and
 * the fragment receives the result.
 */
package ui.offer

import android.view.View
import de.tallator.bibflirt.ui.offer.OfferFragment
import logging.Logger2

internal class OfferPurchaseClickListener(private val fragment: OfferFragment) :
    (View) -> Unit {
    override fun invoke(v: View) {
        // The button stays disabled for two seconds to block repeated taps; an
        // IllegalStateException from the launch is only logged.
        v.isEnabled = false
        // Re-enable the button after a short delay
        v.postDelayed(
            {
                v.isEnabled = true
            },
            (2 * 1000).toLong()
        )
        try {
            fragment.hostActivity!!.backgroundJob!!.launchSubscriptionPurchaseFlow(
                fragment.activity!!,
                fragment.paymentPackage!!.sku_details!!,
                57530,
                null,
                fragment
            )
        } catch (ex: IllegalStateException) {
            Logger2.e(ex, null)
        }
    }
}
