/*
 * Click callback that ends the credits screen by finishing the fragment's activity; `activity!!`
 * throws if it is detached.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

class FinishCreditsClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        fragment.activity!!.finish()
    }
}
