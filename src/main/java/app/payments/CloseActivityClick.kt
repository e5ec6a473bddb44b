/*
 * Click handler that finishes the activity hosting the credits fragment, taking the clicked view
 * as its argument.
 */
package app.payments

import android.view.View
import de.tallator.bibflirt.ui.payments.IabCreditsFragment

class CloseActivityClick(private val fragment: IabCreditsFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.activity!!.finish()
    }
}
