/*
 * Drops events from a batch when their key is in a set of deprecated names, and fills that set and
 * per-event deprecated-parameter rules from a JSON app setting. Filtering does nothing until
 * enabled is true. Each load clears rules but only adds to deprecatedEvents, so names from earlier
 * loads stay.
 */
package app.events

import com.facebook.FacebookSdk
import com.facebook.appevents.d_2
import com.facebook.internal.j0_2
import com.facebook.internal.s_2
import org.json.JSONObject

object DeprecatedEventFilter {
    class DeprecatedEventRule(
        var eventName: String,
        var deprecatedParams: List<String>
    )

    @JvmField
    val rules = ArrayList<DeprecatedEventRule>()
    @JvmField
    val deprecatedEvents = HashSet<String>()
    @JvmField
    var enabled = false

    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<d_2>): Unit {
        if (q4.a_2.b(this::class.java)) { return }
        try {
            if (!enabled) {
                return
            }
            // Removal goes through the iterator because removing from the list inside a for loop
            // would throw ConcurrentModificationException.
            val it = events.iterator()
            while (it.hasNext()) {
                val event = it.next()
                if (deprecatedEvents.contains(event.g)) {
                    it.remove()
                }
            }
        } catch (e: Throwable) {
            q4.a_2.a(this::class.java, e)
        }
    }

    @Synchronized
    fun loadDeprecatedRules(): Unit {
        if (q4.a_2.b(this)) { return }
        try {
            val appSettings = s_2.f(FacebookSdk.getApplicationId(), false) ?: return
            val deprecationSetting = appSettings.m
            // A null or empty setting returns before rules.clear(), so previously loaded rules
            // stay in place.
            if (deprecationSetting == null || deprecationSetting.isEmpty()) {
                return
            }
            val settingsJson = JSONObject(deprecationSetting)
            rules.clear()
            val keys = settingsJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A value that is not a JSON object makes getJSONObject throw, and the catch below
                // then ends the loop with only the rules read so far.
                val eventJson = settingsJson.getJSONObject(key)
                if (eventJson != null) {
                    // Example: {"a":{"is_deprecated_event":true},"b":{}} adds a to
                    // deprecatedEvents and adds a rule for b with an empty parameter list.
                    if (eventJson.optBoolean("is_deprecated_event")) {
                        deprecatedEvents.add(key)
                    } else {
                        val deprecatedParamsJson = eventJson.optJSONArray("deprecated_param")
                        val params = ArrayList<String>()
                        val rule = DeprecatedEventRule(key, params)
                        if (deprecatedParamsJson != null) {
                            rule.deprecatedParams = j0_2.g(deprecatedParamsJson)
                        }
                        rules.add(rule)
                    }
                }
            }
        } catch (e: Exception) {
            // settings that cannot be parsed are ignored
        } catch (e2: Throwable) {
            q4.a_2.a(this, e2)
        }
    }
}
