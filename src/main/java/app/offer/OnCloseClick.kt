/*
 * Click handler that ignores the view and calls the fragment's finishAfterAccountDeleted.
 */
package app.offer

import android.view.View
import de.tallator.bibflirt.ui.offer.OfferFragment

internal class OnCloseClick(private val fragment: OfferFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.finishAfterAccountDeleted()
    }
}
