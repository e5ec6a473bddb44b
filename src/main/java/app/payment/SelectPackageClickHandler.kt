/*
 * Click callback for the first package. In variant 'b' it is select-then-confirm: a tap while the
 * first package is already selected starts the purchase. Otherwise it resets all package styles,
 * recolors package 0's texts, gives its offer label and button highlighted backgrounds, and
 * records it as selected. Other variants pass the first package directly to the purchase listener.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda
import ui.TextColorHelper

class SelectPackageClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        if (fragment.creditsScreenVariant == 'b') {
            if (fragment.selectedPackage == fragment.firstPackage) {
                fragment.startPurchase()
            } else {
                // Runs before the recoloring below so that package 0's highlight is applied on top
                // of the reset styles.
                fragment.resetPackageStyles()

                fragment.package0Quantity
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment.bigTextPrice0?.let {
                    TextColorHelper.setTextColor(fragment,
                            R.color.gray_300,
                            it)
                }

                fragment.packageType0
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment.offerText0
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }
                fragment.smallTextPrice0
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment.offerText0?.setBackgroundResource(R.drawable.gradient_rounded_corners_8_dp)
                // Unlike the other views, package0Btn is used without a safe call.
                fragment.package0Btn.setBackgroundResource(R.drawable.rounded_rect_gold_stroke_12)

                fragment.selectedPackage = fragment.firstPackage
            }
        } else {
            // Both `!!` throw if the listener or the first package is null.
            fragment.purchaseListener!!.onPackageSelected(fragment.firstPackage!!)
        }
    }
}
