/*
 * Two-tap click callback: a tap selects the first package, and a tap while it is already selected
 * calls startPurchase.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

class SelectDefaultPackageClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        if (fragment.selectedPackage == fragment.firstPackage) {
            fragment.startPurchase()
        } else {
            fragment.selectedPackage = fragment.firstPackage
        }
    }
}
