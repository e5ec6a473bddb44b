/*
 * Click callback that starts the purchase flow through the fragment's startPurchase, for any
 * clicked view.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

class ReloadClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        fragment.startPurchase()
    }
}
