/*
 * Native ad callbacks for the ads of one load round: clicks are logged to analytics, and loads
 * hold back the view model's addAds call until every ad in its list has loaded.
 */
package app.main.background

import app.analytics2.Analytics
import app.core.AppContextHolder
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import de.tallator.bibflirt.ui.main.MainViewModel
import timber.log.Timber
import io.realm.Realm

class FacebookAdListener(
        private val viewModel: MainViewModel,
        private val isSubscribed: Boolean
) : NativeAdListener {

    override fun onAdClicked(ad: Ad) {
        Timber.d("%s clicked", ad.placementId)
        Analytics.logEvent(AppContextHolder.get(), "user_clicked_ad", null)
    }

    override fun onAdLoaded(ad: Ad) {
        Timber.d("%s loaded", ad.placementId)

        // Returns while any ad in the list is still unloaded, so only a callback that finds all
        // ads loaded goes on.
        if (viewModel.ads.any { !it.isAdLoaded }) {
            return
        }

        // When newer items are pending and the user isn't subscribed, ads are added; otherwise
        // hasNewerItems becomes true, so the next callback that finds all ads loaded with
        // isSubscribed false adds them.
        if (viewModel.hasNewerItems && !isSubscribed) {
            Timber.d("addAds can be called")
            viewModel.addAds()
        } else {
            Timber.d("adds can't add")
            viewModel.hasNewerItems = true
        }
    }

    override fun onLoggingImpression(ad: Ad) {}

    override fun onError(ad: Ad, adError: AdError) {
        Timber.i("%s%s", adError.errorCode, adError.errorMessage)
        // Errors log the code and message and run an empty async Realm transaction, whose own
        // failure is logged.
        viewModel.realm.executeTransactionAsync(
                Realm.Transaction { },
                Realm.Transaction.OnError { error -> Timber.e(error) }
        )
    }

    override fun onMediaDownloaded(ad: Ad) {}
}
