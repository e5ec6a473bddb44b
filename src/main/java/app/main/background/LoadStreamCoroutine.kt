/*
 * Fetches the hyper stream from the API using the discovery preferences and the last known
 * location, then stores it through viewModel.saveStream. The ids of its "flirt" items and a
 * StreamLoadedEvent are then handed to ke.b_2.b().e. A stream flagged clear_cache triggers
 * RealmHolder.logout instead of being saved. Any exception sends StreamLoadedEvent(1), and
 * unknown-host or timeout errors also show a connectivity toast.
 */
package app.main.background

import androidx.core.content.edit

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.utils.DiscoveryPrefs

import app.event.FlirtIdsEvent
import app.event.StreamLoadedEvent
import app.core.AppContextHolder
import app.core.RealmHolder
import app.core.ToastFactory
import api.Locations
import api.Subscription

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ConcurrentModificationException
import timber.log.Timber

suspend fun loadStream(viewModel: MainViewModel) {
    // Removed before the request, so they are gone even when the request fails or the stream is
    // cleared.
    Subscription.getUserPrefs().edit {
        remove("newer_stream_items_url")
        remove("older_stream_items_url")
    }
    val prefs = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()
    try {
        // With no known location, null latitude and longitude are sent.
        val location = Locations.getLastLocation()

        val result = MyRetrofit.getApi().getHyperStream(
            null,
            min_age = prefs.minAge,
            max_distance = prefs.maxDistance,
            interested_gender = prefs.interestedGender,
            looking_for_gender = prefs.lookingForGender,
            flag = prefs.activityMode,
            match_gender = prefs.matchGender,
            location_lat = location?.latitude,
            location_lon = location?.longitude
        )

        // Returning here still runs the finally block, so loadRequested is reset, but no stream
        // event is sent.
        val stream : ModelHyperStream = result.b ?: return
        if (stream.clear_cache) {
            // logout runs on the main thread and finishes before the return, and the stream is
            // then neither saved nor sent on.
            withContext(Dispatchers.Main.immediate) {
                RealmHolder.logout()
            }
            return
        }
        viewModel.saveStream(stream, true, true)
        Timber.d("loadStream() done updateLikes")
        val eventData = buildList {
            val data = stream.data
            if (data != null) {
                val size = data.size
                // A size change during the loop throws ConcurrentModificationException, which the
                // catch below treats like any other failure: StreamLoadedEvent(1) and a Timber
                // error log.
                for (i in 0..data.lastIndex) {
                    // The list must not change while it is being read
                    if (data.size != size) throw ConcurrentModificationException()
                    val item = data[i]
                    if (item.type == "flirt") add(item.id)
                }
            }
        }
        ke.b_2.b().e(FlirtIdsEvent(eventData, stream.data!!))
        ke.b_2.b().e(StreamLoadedEvent(hasTopBar = false, isEmpty = stream.data!!.isEmpty(), requiresFilterRefresh = false))
    } catch (e: Exception) {
        // Every failure sends StreamLoadedEvent(1) first; only unknown-host and timeout errors
        // also show a toast.
        ke.b_2.b().e(StreamLoadedEvent(1))
        when (e) {
            is UnknownHostException -> {
                ToastFactory.makeToast(
                    0,
                    AppContextHolder.application.resources.getText(R.string.misc_error_connectivity_none)
                ).show()
            }
            is SocketTimeoutException -> {
                ToastFactory.makeToast(
                    0,
                    AppContextHolder.application.resources.getText(R.string.misc_error_connectivity_misc)
                ).show()
            }
            else -> {
                Timber.e(e)
            }
        }
    } finally {
        // Runs on every exit, including both early returns and failures.
        viewModel.loadRequested = false
    }
}
