/*
 * Click callback that forwards every click to the credits fragment's selectPackage1, whichever
 * view fired it.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

class RefreshClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        fragment.selectPackage1()
    }
}
