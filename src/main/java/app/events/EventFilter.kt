/*
 * Keeps a set of event names flagged as deprecated, plus per-event lists of deprecated parameters,
 * parsed from a JSON string held in the object that q_2.f returns for the current application id.
 * loadDeprecatedEvents fills this shared state, and filterEvents reads it to remove, in place,
 * every e_2 whose i is in the name set, but only while filterEnabled is true. Loading catches any
 * exception itself, so a malformed payload ends the load without reaching the caller.
 */
package app.events

import com.facebook.FacebookSdk
import com.facebook.appevents.e_2
import com.facebook.internal.e0_2
import com.facebook.internal.instrument.crashshield.AutoHandleExceptions
import com.facebook.internal.q_2
import org.json.JSONObject

object EventFilter {
    /**
     * Holds one entry for each JSON key that is not flagged with is_deprecated_event; it is
     * cleared at the start of each parse.
     */
    val deprecatedEvents = ArrayList<DeprecatedEvent>()
    /**
     * Only loadDeprecatedEvents adds to this set, and it never clears it, so names from earlier
     * loads stay in it.
     */
    val deprecatedEventNames = HashSet<String>()
    /**
     * filterEvents does nothing until this is true; nothing in this object sets it.
     */
    var filterEnabled = false

    @Suppress("unused")
    @JvmStatic
    @AutoHandleExceptions
    fun filterEvents(events: MutableList<e_2>) {
        if (!filterEnabled) {
            return
        }
        // Removing through the iterator avoids the ConcurrentModificationException that a for-each
        // loop would throw.
        val it = events.iterator()
        while (it.hasNext()) {
            val event = it.next()
            if (deprecatedEventNames.contains(event.i)) {
                it.remove()
            }
        }
    }

    @Synchronized
    @AutoHandleExceptions
    fun loadDeprecatedEvents() {
        try {
            // If this returns null, the method exits and leaves both collections as they were.
            val settings = q_2.f(
                FacebookSdk.getApplicationId(),
                false
            )
                ?: return
            val restrictiveParamJson = settings.m
            // A null or empty string also leaves the existing state untouched.
            if (restrictiveParamJson != null && restrictiveParamJson.isNotEmpty()) {
                val restrictiveParamsObject = JSONObject(restrictiveParamJson)
                deprecatedEvents.clear()
                val keys = restrictiveParamsObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Example:
                    // {"x":{"is_deprecated_event":true},"y":{"deprecated_param":["p"]},"z":{}}
                    // gives the names {x}. It also gives DeprecatedEvent y, with params from
                    // e0_2.g of ["p"], and z, with an empty list.
                    val restrictiveParam = restrictiveParamsObject.getJSONObject(key) ?: continue
                    if (restrictiveParam.optBoolean("is_deprecated_event")) {
                        deprecatedEventNames.add(key)
                        continue
                    }
                    val deprecatedParamJSONArray = restrictiveParam.optJSONArray("deprecated_param")
                    val nestedDeprecatedParams: MutableList<String> = arrayListOf()
                    // This starts with an empty list, so a key without deprecated_param still gets
                    // an entry.
                    val deprecatedEvent = DeprecatedEvent(key, nestedDeprecatedParams)
                    if (deprecatedParamJSONArray != null) {
                        deprecatedEvent.deprecatedParams =
                            e0_2.g(deprecatedParamJSONArray)
                    }
                    deprecatedEvents.add(deprecatedEvent)
                }
            }
        } catch (e: Exception) {
            // swallow
        }
    }

    /**
     * Mutable holder built by loadDeprecatedEvents; its deprecatedParams field is replaced when
     * the JSON entry has a deprecated_param array.
     */
    class DeprecatedEvent
    /**
     * Event that has deprecated parameters
     * @param name  String: event name
     */
        (
        var name: String,
        /**
         * Contains a list of deprecated parameters. Each event may contain multiple
         * deprecated parameters
         */
        var deprecatedParams: List<String>
    )
}
