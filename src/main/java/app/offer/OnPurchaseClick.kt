/*
 * Click handler that disables the tapped view for 2,000 ms to block repeated taps, then starts the
 * subscription purchase flow with the fragment's SKU details, logging an IllegalStateException
 * instead of letting it propagate.
 */
package app.offer

import de.tallator.bibflirt.ui.offer.OfferFragment
import android.view.View
import timber.log.Timber

internal class OnPurchaseClick(private val fragment: OfferFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        with(v) {
            isEnabled = false
            postDelayed(
                { isEnabled = true },
                2_000
            )
        }

        try {
            fragment.hostActivity!!.disposable!!.launchSubscriptionFlow(fragment.activity!!, fragment.paymentPackage!!.sku_details!!, fragment)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }
}
