/*
 * Receives the load callbacks for each native ad that StreamFragmentHeadless requests and passes
 * the results back to that fragment. Only the callback for the last ad to finish loading can
 * insert ads. It does so only once the stream has also loaded. Clicks are logged as an analytics
 * event.
 */
package de.tallator.bibflirt.ui.main

import app.analytics2.Analytics
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import io.realm.Realm
import timber.log.Timber

class FacebookAdListener(
        private val headless: StreamFragmentHeadless,
        private val isSubscribed: Boolean) : NativeAdListener {
    override fun onError(ad: Ad, adError: AdError) {
        Timber.w("%s%s", adError.errorCode, adError.errorMessage)
        headless.realm.executeTransactionAsync(Realm.Transaction { }, Realm.Transaction.OnError { Timber.w(it) })
    }

    override fun onAdLoaded(ad: Ad) {
        if (!headless.isAdded) {
            return
        }
        Timber.d("%s loaded", ad.placementId)
        // While any ad is still loading, a later callback repeats this check.
        for (loadedAd in headless.nativeAds) {
            if (!loadedAd.isAdLoaded) {
                return
            }
        }
        // hasLoadedStream works as a handshake with onStreamLoadedEvent: whichever of stream or
        // ads finishes first sets it, and the second calls addAds. isSubscribed is the value
        // captured when the ad was requested.
        if (headless.hasLoadedStream && !isSubscribed) {
            Timber.d("addAds can be called")
            headless.addAds()
        } else {
            Timber.d("adds can't add")
            headless.hasLoadedStream = true
        }
    }

    override fun onAdClicked(ad: Ad) {
        Timber.d("%s clicked", ad.placementId)
        val context = headless.activity
        if (context != null) {
            Analytics.logEvent(context, "user_clicked_ad", null)

        }
    }

    override fun onLoggingImpression(ad: Ad) {}
    public override fun onMediaDownloaded(ad: Ad) {}
}
