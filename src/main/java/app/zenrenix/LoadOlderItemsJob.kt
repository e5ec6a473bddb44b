/*
 * Loads older stream items from a link kept in preferences, merges them into the view model and
 * reports the outcome through StreamStatusEvent values handed to b_2.b().f. The run method
 * brackets the work with LoadingOlderEvent(true) and LoadingOlderEvent(false); the second is sent
 * from the finally block, so it is sent even on failure, and the same block clears
 * model.loadingStream. The request is built and sent by FetchOlderStream on the IO dispatcher. Any
 * exception from the fetch, the model update or the Realm count goes to handleFailure, which
 * delegates to the model's error handling.
 */
package app.zenrenix

import api.ApiClient
import app.util.LocationPermissions
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import events.LoadingOlderEvent
import events.StreamStatusEvent
import io.realm.RealmQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nd.b_2
import pusher.AppConfig
import pusher.AuthHelper
import pusher.HttpClientProvider
import timber.log.Timber
import xc.b0_2
import xc.u_2
import xc.v_2

class LoadOlderItemsJob(private val model: MainViewModel) {

    suspend fun run() {
        // Without a stored link the method returns before the try block, so no loading events are
        // sent and loadingStream is left unchanged.
        val url = AppConfig.getPreferences().getString("older_stream_items_url", null) ?: return
        b_2.b().f(LoadingOlderEvent(true))
        try {
            val stream = withContext(Dispatchers.IO) { FetchOlderStream(model, url).run() }
            model.updateFromStream(stream, false, true)
            val realm = model.getRealm()
            realm.checkIfValid()
            val query = RealmQuery(realm, ModelHyperItemBase::class.java)
            query.equalTo("dejavu.area", true)
            // Counts items with dejavu.area set after the update; the result is the fourth
            // argument of the status event.
            val hasDejavuArea = query.count() > 0
            // The third argument is true when the fetched page has no items; a null data list
            // throws here and is reported through handleFailure instead.
            b_2.b().f(
                StreamStatusEvent(
                    0,
                    true,
                    stream.data!!.isEmpty(),
                    hasDejavuArea
                )
            )
        } catch (e: Exception) {
            handleFailure(e)
        } finally {
            model.loadingStream = false
            b_2.b().f(LoadingOlderEvent(false))
        }
    }

    private fun handleFailure(e: Exception) {
        b_2.b().f(StreamStatusEvent(1))
        val rv = model.handleLoadError(e)
        // Only a 401 result from handleLoadError logs the user out and closes the activity; the
        // status event above is sent for every failure.
        if (rv == 401) {
            Timber.w("more than two retries after 401. Blame Backend :)")
            AuthHelper.logout(model.getActivity2()!!)
            model.getActivity2()?.finish()
        }
    }

    private class FetchOlderStream(private val model: MainViewModel, private val s: String) {
        suspend fun run(): ModelHyperStream {
            val accessToken = ApiClient(model.getActivity2()!!).loadStoredToken()
            val prefs = DiscoveryPrefs.getInstance()
            var url: v_2
            val parser = v_2.a_2()
            parser.g(null, s)
            url = parser.c()
            // The stored link is extended with the token and the current discovery filters
            url.f().apply {
                b("access_token", accessToken.access_token)
                b("minage", prefs.minAge.toString())
                b("maxage", prefs.maxAge.toString())
                b("iinpeople", prefs.getPeopleParam())
                b("iinnotes", prefs.getNotesParam())
                b("notetype", prefs.getNoteTypeParam())
                b("notesgenderto", prefs.getNotesGenderToParam())
                b("session", model.session.toString())
                url = c()
            }
            val httpRequest = HttpClientProvider.getClient(false).a(b0_2(url, "GET", u_2(arrayOf()), null, emptyMap()))
            val response = httpRequest.b()
            // An error status or a reply without a body falls through to the error below, carrying the response code.
            response.l?.use { body ->
                if (response.i in 200..299) return LocationPermissions.instance.getGson().e(body.c(), ModelHyperStream::class.java)!!
            }
            Timber.w("response code %s", response.i)
            throw MyRetrofit.HttpError(response.i)
        }
    }
}
