/*
 * Suspend callable that calls initFreeSubs(false) on the given offer fragment.
 */
package app.offer

import de.tallator.bibflirt.ui.offer.OfferFragment

internal class InitFreeSubsContinuation(private val offerFragment: OfferFragment) {
    suspend operator fun invoke() {
        offerFragment.initFreeSubs(false)
    }
}
