/*
 * Loads the first page of the stream after a push arrives and hands it to
 * MyFirebaseMessagingService.handleStreamRedirect, filtered by the current DiscoveryPrefs values.
 * load first waits a random time, then makes the request. If the request throws, it instead writes
 * a one-item message for the push type into data under "body".
 */
package app.push

import android.content.Context
import de.tallator.bibflirt.R
import de.tallator.bibflirt.firebase.MyFirebaseMessagingService
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.DiscoveryPrefs
import events.StreamLoadedEvent
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LoadNewStreamItemsCoroutine(
    val service: MyFirebaseMessagingService,
    val context: Context,
    val data: MutableMap<String, String>,
    val type: String
) {
    suspend fun load() {
        // Random delay of up to ten seconds
        delay((0L..10000L).random())

        val prefs = DiscoveryPrefs.getInstance()
        try {
            val response = MyRetrofit.apiService().getStream(
                1,
                prefs.minAge,
                prefs.maxDistance,
                prefs.interestedIn,
                prefs.sexPreference,
                prefs.meetingType,
                prefs.seekingSex,
                null,
                null
            )
            // A null body does nothing: no redirect, no event and no body text.
            response.body()?.let { streams ->
                MyFirebaseMessagingService.handleStreamRedirect(service, context, streams, data, type)

                EventBus.getDefault().f(StreamLoadedEvent(0))
            }
        } catch (e: Exception) {
            // Errors whose message lacks this text, or that have no message at all, are logged;
            // host lookup failures are not.
            if (e.message?.contains("Unable to resolve host") != true)
                Timber.w(e)
            // Unknown types return here and leave data unchanged.
            val strRes = when (type) {
                "stream-general" ->
                    R.plurals.stream_push_general_msg
                "stream-flirts" ->
                    R.plurals.stream_push_love_notes_msg
                "stream-people" ->
                    R.plurals.stream_push_people_msg
                else ->
                    return
            }
            data["body"] = service.resources.getQuantityString(strRes, 1, 1)
        }
    }
}
