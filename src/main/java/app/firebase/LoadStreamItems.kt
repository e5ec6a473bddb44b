/*
 * Waits a random time, then fetches the stream with the stored discovery preferences and hands a
 * non-null result to the messaging service before posting StreamLoadedEvent(0). Only when the
 * fetch throws does it fall through to the fallback, which puts a one-item push text into the
 * caller's payload map.
 */
package app.firebase

import org.greenrobot.eventbus.EventBus
import android.content.Context
import de.tallator.bibflirt.R
import de.tallator.bibflirt.firebase.MyFirebaseMessagingService
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import app.event.StreamLoadedEvent
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun loadStreamItems(
    firebaseService: MyFirebaseMessagingService,
    context: Context,
    payload: MutableMap<String, String>,
    messageType: String
) {
    delay((0L..10000L).random()) // delay between 0 and 10 seconds
    val prefs = DiscoveryPrefsStore.getInstance()
    try {
        // Each nullable preference falls back to "both". Retrofit's body() is null for an
        // unsuccessful response, which skips the update.
        val hyperStream = MyRetrofit
            .getApi()
            .getHyperStream(
                1,
                prefs.minAge,
                prefs.maxDistance,
                prefs.getInterestedGender() ?: "both",
                prefs.getLookingForGender() ?: "both",
                prefs.getActivityMode() ?: "both",
                prefs.getMatchGender() ?: "both",
                null,
                null
            )
            .body()
        if (hyperStream != null) {
            firebaseService.applyStreamUpdate(context, hyperStream, payload, messageType)
            EventBus.getDefault().post(StreamLoadedEvent(0))
        }
        // A null body ends here as well, so only an exception reaches the fallback below.
        return
    } catch (e: Exception) {
        when {
            // An exception whose message is null or lacks this text is logged.
            e.message?.contains("Unable to resolve host") == true -> {
                // host not resolvable: not logged
            }
            else -> {
                Timber.e(e)
            }
        }
    }

    // fallback
    val body = when (messageType) {
        "stream-general" -> firebaseService.resources.getQuantityString(R.plurals.stream_push_general_msg, 1, 1)
        "stream-people" -> firebaseService.resources.getQuantityString(R.plurals.stream_push_people_msg, 1, 1)
        "stream-flirts" -> firebaseService.resources.getQuantityString(R.plurals.stream_push_love_notes_msg, 1, 1)
        else -> return
    }
    // The fallback replaces any existing body in the caller's map. An unknown messageType returns
    // above and leaves the map unchanged.
    payload["body"] = body
}
