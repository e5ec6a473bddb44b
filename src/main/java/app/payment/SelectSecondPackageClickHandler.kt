/*
 * Click callback that works on thirdPackage and the index-2 views. In variant 'b' a tap on the
 * already selected thirdPackage starts the purchase. Otherwise it resets the styles, recolors the
 * index-2 texts, highlights the offer label and button, then selects thirdPackage. Other variants
 * pass thirdPackage to the purchase listener at once.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda
import ui.TextColorHelper

class SelectSecondPackageClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        if (fragment.creditsScreenVariant == 'b') {
            if (fragment.selectedPackage == fragment.thirdPackage) {
                fragment.startPurchase()
            } else {
                // The reset comes first, so only the index-2 views end up highlighted.
                fragment.resetPackageStyles()



                fragment.package2Quantity
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment
                        .bigTextPrice2
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_300, it) }

                fragment.packageType2
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }
                fragment.smallTextPrice2
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }
                fragment.offerText2
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment.offerText2?.setBackgroundResource(R.drawable.gradient_rounded_corners_8_dp)
                fragment.package2Btn?.setBackgroundResource(R.drawable.rounded_rect_gold_stroke_12)

                fragment.selectedPackage = fragment.thirdPackage
            }
        } else {
            // Throws if the listener or thirdPackage is null.
            fragment.purchaseListener!!.onPackageSelected(fragment.thirdPackage!!)
        }
    }
}
