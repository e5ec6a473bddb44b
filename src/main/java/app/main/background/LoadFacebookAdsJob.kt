/*
 * Builds one native ad per entry reported by newerUrlState, starts its load and stores it in the
 * view model's ads list. Configured place and placement values are first passed to newerUrlState
 * on the IO dispatcher, then each ad gets its own FacebookAdListener. Any exception is logged and
 * swallowed, and ads built so far stay in place.
 */
package app.main.background

import app.core.AppContextHolder
import api.Subscription
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import de.tallator.bibflirt.ui.main.MainViewModel
import timber.log.Timber
import hd.Dispatchers
import kotlinx.coroutines.withContext

class LoadFacebookAdsJob(private val viewModel: MainViewModel) {

    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                val places = viewModel.config.ads.fb_ad_places.values.iterator()
                val placements = viewModel.config.ads.fb_ad_placements.values.iterator()
                // Pairs values by iteration order and stops at the shorter map: 3 places and 2
                // placements give 2 calls.
                while (places.hasNext() && placements.hasNext()) {
                    viewModel.newerUrlState.b(places.next(), placements.next())
                }
            }

            // Read once, so every listener of this run sees the same value.
            val isSubscribed = Subscription.isSubscribed()

            for (index in 0 until viewModel.newerUrlState.h())
            {
                val adNo = viewModel.newerUrlState.e(index)
                val placementId = viewModel.newerUrlState.d(adNo)
                val nativeAd = NativeAd(AppContextHolder.get(), placementId)

                val adListener = FacebookAdListener(viewModel, isSubscribed)
                // Load a new ad from Facebook's Audience Network
                nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(adListener)
                        .build())

                // Replaces the ad at this index if one exists, otherwise appends.
                if (viewModel.ads.size > index)
                    viewModel.ads[index] = nativeAd
                else
                    viewModel.ads.add(nativeAd)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
