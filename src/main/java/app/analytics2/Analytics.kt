/*
 * Sends analytics calls to every tracker listed in trackers. Each logEvent overload turns its
 * arguments into one Bundle and hands that same Bundle to each tracker in array order; setUserId
 * and setUserProperty are forwarded the same way. The overloads that take a nullable Context
 * return without logging when it is null. logProfileEvent first pushes the profile's age, gender
 * and country as user properties, then logs the event.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import de.tallator.bibflirt.models.ModelProfile

object Analytics {

    /**
     * This order decides which tracker sees each call first, and all of them get the same Bundle
     * instance for one call.
     */
    val trackers: Array<EventTracker> = arrayOf(
        FacebookTracker,
        FirebaseTracker,
        BranchEventTracker
    )

    fun logEvent(context: Context?, eventName: String, bundle: Bundle?) {
        // Callers pass fragment.activity, which is null once the fragment is detached: nothing to log then.
        context ?: return
        // The Bundle is cloned once so the trackers never touch the caller's Bundle; a null bundle
        // stays null.
        val clonedBundle = bundle?.clone() as Bundle?
        trackers.forEach {
            it.logEvent(context, eventName, clonedBundle)
        }
    }

    fun logEvent(context: Context?, eventName: String, vararg params: Pair<String, Any?>) {
        context ?: return
        val bundle = bundleOf(*params)
        trackers.forEach {
            it.logEvent(context, eventName, bundle)
        }
    }

    /** [logEvent] with parameter pairs, under the names some callers use. */
    fun logEventWithParams(context: Context?, eventName: String, vararg params: Pair<String, Any?>) =
        logEvent(context, eventName, *params)

    fun logEventWithPairs(context: Context?, eventName: String, vararg params: Pair<String, Any?>) =
        logEvent(context, eventName, *params)

    /** [logEvent] with the pairs given as one array. */
    fun logEventWithParams(context: Context?, eventName: String, params: Array<*>) =
        logEvent(context, eventName, *params.map { it as Pair<String, Any?> }.toTypedArray())

    fun logProfileEvent(
        context: Context, eventName: String, profile: ModelProfile, vararg pairs: Pair<String, Any?>
    ) {
        setUserProperty(profile.age, "age")
        setUserProperty(profile.gender, "gender")
        // A null country name is turned into an empty string before it reaches the trackers.
        setUserProperty(profile.country.name ?: "", "country")

        val bundle = bundleOf(*pairs)
        trackers.forEach {
            it.logEvent(context, eventName, bundle)
        }
    }

    fun setUserId(id: String) {
        trackers.forEach {
            it.setUserId(id)
        }
    }

    fun setUserProperty(value: Any?, name: String) {
        trackers.forEach {
            it.setUserProperty(value, name)
        }
    }
}
