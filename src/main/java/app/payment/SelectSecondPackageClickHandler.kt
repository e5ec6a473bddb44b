package app.payment

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda
import ui.TextColorHelper

/**
 * Handles a tap that works on thirdPackage. In variant 'b' the first tap selects and highlights
 * it, and a tap while it is already selected starts the purchase.
 */
class SelectSecondPackageClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        if (fragment.creditsScreenVariant == 'b') {
            if (fragment.selectedPackage == fragment.thirdPackage) {
                fragment.startPurchase()
            } else {
                // Clears every package's styling, so only this package is highlighted after the
                // calls below.
                fragment.resetPackageStyles()



                fragment.getPackage1Quantity2()
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment
                        .getBigTextPrice22()
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_300, it) }

                fragment.getPackageType22()
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }
                fragment.getSmallTextPrice22()
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }
                fragment.getOfferText22()
                        ?.let { TextColorHelper.setTextColor(fragment, R.color.gray_400, it) }

                fragment.getOfferText22()?.setBackgroundResource(R.drawable.gradient_rounded_corners_8_dp)
                fragment.getPackage2Btn2()?.setBackgroundResource(R.drawable.rounded_rect_gold_stroke_12)

                // This is set last, so a second tap goes to startPurchase instead of restyling
                // again.
                fragment.selectedPackage = fragment.thirdPackage
            }
        } else {
            // Throws if no listener is attached or if thirdPackage is null.
            fragment.purchaseListener!!.onPackageSelected(fragment.thirdPackage!!)
        }
    }
}
