package de.tallator.bibflirt.ui.main

import adtransactions.AdErrorTransaction
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import errorhandling.AdErrorTransactionHandler
import helpers.FragmentUtils
import timber.log.Timber
import tracking.Tracker

class FacebookAdListener(
        private val headless: StreamFragmentHeadless,
        private val isSubscribed: Boolean) : NativeAdListener {
    override fun onError(ad: Ad, adError: AdError) {
        Timber.w("%s%s", adError.errorCode, adError.errorMessage)
        // A failure is recorded through an async transaction. The ad list stays as it is.
        headless.realm.executeTransactionAsync(AdErrorTransaction, AdErrorTransactionHandler)
    }

    override fun onAdLoaded(ad: Ad) {
        if (!FragmentUtils.isAttached(headless)) {
            return
        }
        Timber.d("%s loaded", ad.placementId)
        for (loadedAd in headless.nativeAds) {
            // Nothing happens until every ad in the list reports loaded. Only the last one to load
            // goes on.
            if (!loadedAd.isAdLoaded) {
                return
            }
        }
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
            Tracker.track(context, Tracker.AD_CLICKED, null)
        }
    }

    override fun onLoggingImpression(ad: Ad) {}
    public override fun onMediaDownloaded(ad: Ad) {}
}
