/*
 * Click callback that closes the credits screen by finishing the fragment's activity; throws if
 * detached.
 */
package app.payment

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment
import kotlin.jvm.internal.Lambda

internal class CloseCreditsClickHandler(private val fragment: IabCreditsFragment) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(v: View) {
        fragment.activity!!.finish()
    }
}
