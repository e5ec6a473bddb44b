/*
 * Appends older stream items, paging through a URL stored in user preferences, and returns without
 * doing anything when no such URL is stored. The request is framed by LoadingOlderEvent(true) and
 * LoadingOlderEvent(false), so a loading state reported as on is always reported as off again. The
 * URL gets the same token and DiscoveryPrefs parameters as the newer-items load, plus a session
 * parameter, and the call is cancelled along with the coroutine. The parsed page is appended to
 * the stream, and a Realm count of area items is passed on with the StreamLoadedEvent.
 */
package app.main.background

import de.tallator.bibflirt.manager.HttpClients
import api.Subscription
import app.api.BaseWebservice
import app.core.AppContextHolder
import app.core.AppUtils
import app.core.CancelCallOnCancel
import app.core.ContinuationCallback
import app.event.LoadingOlderEvent
import app.event.StreamLoadedEvent
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun MainViewModel.loadOlderItems() {
    // The Elvis return sends no events and leaves loadRequested untouched.
    val url = Subscription.getUserPrefs().getString("older_stream_items_url", null) ?: return
    // This is sent before the try, so the LoadingOlderEvent(false) in finally always follows it
    // once a URL exists.
    ke.b_2.b().e(LoadingOlderEvent(true))
    try {
        val response = withContext(Dispatchers.IO) {
            val authTokenModel = BaseWebservice(AppContextHolder.getApplication()).refreshAccessToken()
            val discoveryPrefs = DiscoveryPrefs.createAndInit()
            val urlParser = vd.t_2.a_2()
            urlParser.f(null, url)
            val baseUrl = urlParser.b()
            
            val urlBuilder = baseUrl.f()
            urlBuilder.a("access_token", authTokenModel.access_token)
            urlBuilder.a("minage", discoveryPrefs.minAge.toString())
            urlBuilder.a("maxage", discoveryPrefs.maxDistance.toString())
            urlBuilder.a("iinpeople", discoveryPrefs.getInterestedGender())
            urlBuilder.a("iinnotes", discoveryPrefs.getLookingForGender())
            urlBuilder.a("notetype", discoveryPrefs.getActivityMode())
            urlBuilder.a("notesgenderto", discoveryPrefs.getMatchGender())
            // The value is read from pendingCount at the moment the URL is built.
            urlBuilder.a("session", pendingCount.toString())
            
            val newUrl = urlBuilder.b()
            val call = HttpClients.getClient(false).a(vd.z(newUrl))
            // Enqueue the call and cancel it when the coroutine is cancelled.
            val response = suspendCancellableCoroutine<vd.c0_2> { continuation ->
                call.o(ContinuationCallback(continuation))
                continuation.invokeOnCancellation(CancelCallOnCancel(call))
            }
            return@withContext response.j.use { responseBody -> AppUtils.getGson().c(responseBody.a(), ModelHyperStream::class.java)!! }
        }
        // With save = false and append = true, the page is added after the items already held
        // instead of replacing them.
        saveStream(response, save = false, append = true)
        // The query counts ModelHyperItemBase rows whose dejavu.area field is true, so a count of
        // 3 gives true and a count of 0 gives false.
        val hasAreaItems = realm.b0(ModelHyperItemBase::class.java).g("dejavu.area", true).d() > 0
        // response.data!! throws if data is null even though saveStream has already run, and the
        // catch then reports failure; a page with zero items tells the receiver that nothing older
        // came back.
        ke.b_2.b().e(StreamLoadedEvent(true, response.data!!.isEmpty(), hasAreaItems))
    } catch (e: Exception) {
        ke.b_2.b().e(StreamLoadedEvent(1))
        handleError(e)
    } finally {
        loadRequested = false
        // Sent in finally, so the loading state is turned off after both success and failure.
        ke.b_2.b().e(LoadingOlderEvent(false))
    }
}
