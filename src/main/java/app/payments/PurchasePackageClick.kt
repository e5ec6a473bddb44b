/*
 * Click handler that buys the fragment's selected package through its purchase listener.
 */
package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import logging.Logger

class PurchasePackageClick(private val fragment: IabCreditsFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // A null listener or package throws inside the try, so the click is only logged.
        try {
            fragment.purchaseListener!!.purchase(fragment.selectedPackage!!)
        } catch (ex: Exception) {
            Logger.d(ex, null)
        }
    }
}
