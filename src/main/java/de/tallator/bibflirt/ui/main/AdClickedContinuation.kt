/*
 * Reports a click on the ad bound to the given view holder to the tracking API, along with the
 * stored click type.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.network.MyRetrofit

internal class AdClickedContinuation(
    private val holder: DejavuAdapter.ViewHolderSpottedAd,
    private val clickType: Int
) {
    suspend operator fun invoke() {
        val api = MyRetrofit.instance.api()
        val ad = holder.ad!!
        api.trackAdvertisement(ad.id, clickType)
    }
}
