/*
 * Refreshes the main stream with items newer than those already shown, using a URL stored in user
 * preferences, and falls back to loadInitialStream when none is stored. On the IO dispatcher it
 * refreshes the access token, adds the token and the DiscoveryPrefs filter values as query
 * parameters, and suspends on the HTTP call so that cancelling the coroutine also cancels the
 * call. The body is parsed into a ModelHyperStream, which is saved before a StreamLoadedEvent(0)
 * goes to ke.b_2.b().e. A thrown exception sends StreamLoadedEvent(1) and goes to handleError, and
 * loadRequested is cleared once the request has been attempted.
 */
package app.main.background

import de.tallator.bibflirt.manager.HttpClients
import api.Subscription
import app.api.BaseWebservice
import app.core.AppContextHolder
import app.core.AppUtils
import app.core.CancelCallOnCancel
import app.core.ContinuationCallback
import app.event.StreamLoadedEvent
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun MainViewModel.loadNewerItems() {
    // A null value means no newer-items link is stored, so the stream is loaded from scratch; this
    // return happens before the try, so loadRequested is not cleared on this path.
    val url = Subscription.getUserPrefs().getString("newer_stream_items_url", null)
    if (url == null) {
        loadInitialStream()
        return
    }
    try {
        val response = withContext(Dispatchers.IO) {
            // The token is refreshed before every request, so the access_token parameter built
            // below carries the value returned here.
            val authTokenModel = BaseWebservice(AppContextHolder.getApplication()).refreshAccessToken()
            val discoveryPrefs = DiscoveryPrefs.createAndInit()
            val urlParser = vd.t_2.a_2()
            urlParser.f(null, url)
            val urlBuilder = urlParser.b().f()
            urlBuilder.a("access_token", authTokenModel.access_token)


            urlBuilder.a("minage", discoveryPrefs.minAge.toString())
            urlBuilder.a("maxage", discoveryPrefs.maxDistance.toString())
            urlBuilder.a("iinpeople", discoveryPrefs.getInterestedGender())
            urlBuilder.a("iinnotes", discoveryPrefs.getLookingForGender())
            urlBuilder.a("notetype", discoveryPrefs.getActivityMode())
            urlBuilder.a("notesgenderto", discoveryPrefs.getMatchGender())
            val newUrl = urlBuilder.b()
            val call = HttpClients.getClient(false).a(vd.z(newUrl))
            // Enqueue the call and cancel it when the coroutine is cancelled.
            val response = suspendCancellableCoroutine<vd.c0_2> { continuation ->
                call.o(ContinuationCallback(continuation))
                continuation.invokeOnCancellation(CancelCallOnCancel(call))
            }
            // use closes the response body even if parsing throws, and the !! turns a null parse
            // result into a NullPointerException that the catch reports as a failed load.
            return@withContext response.j.use { responseBody -> AppUtils.getGson().c(responseBody.a(), ModelHyperStream::class.java)!! }
        }
        saveStream(response, true, false)
        ke.b_2.b().e(StreamLoadedEvent(0))
    } catch (e: Exception) {
        // Failure is signalled with 1 instead of the 0 sent on success.
        ke.b_2.b().e(StreamLoadedEvent(1))
        handleError(e)
    } finally {
        // Clearing the flag in finally lets a later load request proceed whether this one
        // succeeded or failed.
        loadRequested = false
    }
}
