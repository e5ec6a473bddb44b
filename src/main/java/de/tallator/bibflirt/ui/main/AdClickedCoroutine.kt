/*
 * Sends an ad click to the tracking API for the holder's spotted ad; it throws if spottedAd is
 * null.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.network.MyRetrofit

internal suspend fun adClickedCoroutine(viewHolder: DejavuAdapter.SpottedAdViewHolder, clickType: Int) {
    MyRetrofit.api.trackAdvertisement(viewHolder.spottedAd!!.id, clickType)

}
