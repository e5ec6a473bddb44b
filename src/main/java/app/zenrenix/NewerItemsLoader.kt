/*
 * Refreshes the main stream from a URL kept in preferences, falling back to viewModel.loadStream2
 * when none is stored. Otherwise it builds a GET request carrying the stored access token and the
 * current discovery filters. It executes the request on the IO dispatcher and parses the JSON body
 * into a ModelHyperStream. A parsed stream goes to MainViewModel.updateFromStream and is announced
 * with StreamLoadedEvent(0). Any exception posts StreamLoadedEvent(1) and is passed to
 * MainViewModel.handleLoadError, whose 401 result ends the session.
 */
package app.zenrenix

import api.ApiClient
import app.util.LocationPermissions
import bus.BIBUS
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs
import events.StreamLoadedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import pusher.AppConfig
import pusher.HttpClientProvider
import pusher.Session

private suspend fun loadNewerItems(viewModel: MainViewModel) {

    val requesturl = AppConfig.preferences()
        .getString("newer_stream_items_url", null)

    // With no stored URL the fallback runs and the try below, including its finally, is skipped,
    // so loadingStream is not reset on this path.
    if (requesturl == null) {
        viewModel.loadStream2()
        return
    }

    Logger.tree.debug("swiperefresh: startrefresh")
    try {
        // Blocking helper: it calls execute() synchronously, so it must run off the main thread,
        // which the withContext call below provides.
        fun loadStream(): ModelHyperStream {
            val activity1 = viewModel.activity2!!
            val token = ApiClient(activity1).loadStoredToken()
            val filters = DiscoveryPrefs.current()
            val url = requesturl.toHttpUrl()
                .newBuilder()
                // sending the token
                .addQueryParameter("access_token", token.access_token)
                // filters
                .addQueryParameter(
                    "minage",
                    filters.minAge.toString()
                )
                .addQueryParameter(
                    "maxage",
                    filters.maxAge.toString()
                )
                .addQueryParameter(
                    "iinpeople",
                    filters.interestedInPeople()
                )
                .addQueryParameter(
                    "iinnotes", filters.interestedInNotes()
                )
                .addQueryParameter(
                    "notetype", filters.noteType()
                )
                .addQueryParameter(
                    "notesgenderto", filters.notesGenderTo()
                )
                .build()

            // receive response and parse it
            val request = Request.Builder().url(url).build()
            val responseBody = HttpClientProvider.client(false).newCall(request).execute()
            // A non-success response is closed before throwing so its connection is released, and
            // the status code travels in the HttpError to the catch block.
            if (!responseBody.isSuccessful) {
                responseBody.close()
                throw MyRetrofit.HttpError(responseBody.code)
            }
            val content = responseBody.body ?: throw MyRetrofit.HttpError(responseBody.code)
            // use closes the body once it has been read as a string; a null parse result fails the
            // !! and also lands in the catch.
            return content.use {
                LocationPermissions.instance.gson
                    .fromJson(
                        it.string(),
                        ModelHyperStream::class.java
                    )!!
            }
        }

        val model = withContext(Dispatchers.IO) { loadStream() }

        MainViewModel.updateFromStream(viewModel, model, true, false)
        BIBUS.getDefault().post(StreamLoadedEvent(0))
    } catch (throwable: Exception) {
        BIBUS.getDefault().post(StreamLoadedEvent(1))
        val responseCode =
            MainViewModel.handleLoadError(viewModel, throwable)
        // When handleLoadError reports 401, the user is logged out and the activity is finished.
        if (responseCode == 401) {
            Logger.tree.error("more than two retries after 401. Blame Backend :)")

            Session.logout(viewModel.activity2!!)
            viewModel.activity2?.finish()
        }
    } finally {
        // Runs after both success and failure, clearing the flag that marks a stream load as in
        // progress.
        viewModel.loadingStream = false
    }
}
