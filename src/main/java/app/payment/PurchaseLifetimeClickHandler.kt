/*
 * Click callback for the lifetime package held in fourthPackage. When its SKU details are loaded,
 * variant 'b' only resets the styles and marks it selected, and other variants hand it straight to
 * the purchase listener. Otherwise it logs and shows a short retry toast.
 */
package app.payment

import android.view.View
import android.widget.Toast
import app.core.AppContextHolder
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda
import logging.AppLog

class PurchaseLifetimeClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        // The safe call sends both a null package and null sku_details to the toast branch.
        if (fragment.fourthPackage?.sku_details != null) {
            if (fragment.creditsScreenVariant == 'b') {
                fragment.resetPackageStyles()
                fragment.selectedPackage = fragment.fourthPackage
            } else {
                // Throws if no purchase listener is set.
                fragment.purchaseListener!!.onPackageSelected(fragment.fourthPackage!!)
            }
        } else {
            AppLog.logTree.d("lifetime package is null: %s", fragment.fourthPackage)
            val toast = ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.getApplication().resources.getText(R.string.try_again))
            toast.show()
        }
    }
}
