package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.DiscoveryPrefs
import app.event.FlirtIdsEvent
import app.event.LoadingOlderEvent
import app.event.StreamLoadedEvent
import org.greenrobot.eventbus.EventBus
import settings.AppPrefs

/*
 * Written for the build: the loads StreamFragmentHeadless starts (the app's own ads, older and
 * newer stream pages), which the first commit lacks. They do what MainViewModel does for the
 * main screen.
 */

/** The app's own ads (ad provider 2): one ad per configured place, then into the stream. */
suspend fun loadAdsProvider(ads: ModelConfig.Ads, headless: StreamFragmentHeadless) {
    for (place in ads.spotted_ad_places.values) {
        headless.adModels.put(place, MyRetrofit.api.getAdPlacement(place))
    }
    if (!headless.isSubscribed && headless.adModels.size() > 0) headless.addAds()
}

/** Loads the page below the oldest loaded item (the stored "older" cursor). */
suspend fun loadOlderStream(headless: StreamFragmentHeadless) = loadStreamPage(headless, "older_stream_items_url", older = true)

/** Loads the items newer than the newest loaded one (the stored "newer" cursor). */
suspend fun loadNewerStream(headless: StreamFragmentHeadless) = loadStreamPage(headless, "newer_stream_items_url", older = false)

private suspend fun loadStreamPage(headless: StreamFragmentHeadless, cursorKey: String, older: Boolean) {
    try {
        // Without a cursor there is no further page.
        val url = AppPrefs.preferences().getString(cursorKey, null) ?: return
        // The stream shows its loading view while an older page loads (DejavuFragment.onLoadingOlder).
        if (older) EventBus.getDefault().post(LoadingOlderEvent(true))
        val prefs = DiscoveryPrefs.load()
        val location = api.Locations.getLastLocation()
        val response = MyRetrofit.api.getStream(
            url, prefs.ageMin, prefs.ageMax, prefs.peopleGenderParam(), prefs.notesGenderParam(),
            prefs.notesForGenderParam(), prefs.notesTypeParam(), location?.latitude, location?.longitude
        )
        val stream = response.body()
        if (stream == null) {
            EventBus.getDefault().post(StreamLoadedEvent(StreamFragmentHeadless.errorCode(headless, retrofit2.HttpException(response))))
            return
        }
        headless.updateStreamCounts(stream, isTop = !older, isBottom = older)
        val items = stream.data.orEmpty()
        EventBus.getDefault().post(FlirtIdsEvent(items.filter { it.type == "flirt" }.map { it.id }, items))
        EventBus.getDefault().post(StreamLoadedEvent(older, items.isEmpty(), false))
    } catch (e: Exception) {
        EventBus.getDefault().post(StreamLoadedEvent(StreamFragmentHeadless.errorCode(headless, e)))
    } finally {
        headless.isLoading = false
        if (older) EventBus.getDefault().post(LoadingOlderEvent(false))
    }
}
