/*
 * Click callback that finishes the credits fragment's hosting activity; `activity!!` throws when
 * the fragment is not attached.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

class DismissCreditsClickHandler internal constructor(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity!!.finish()
    }
}
