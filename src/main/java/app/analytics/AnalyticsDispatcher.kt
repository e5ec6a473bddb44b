/*
 * Forwards each event, user ID and user property to the three loggers in trackers, in array order.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf

object AnalyticsDispatcher {

    private val trackers = arrayOf(FacebookEventLogger, FirebaseEventLogger, BranchEventLogger)

    fun logEvent(context: Context?, event: String, params: Bundle?) {
        // The clone is taken before the null check and shared by every tracker, so their changes
        // to its entries never reach the caller's bundle.
        val paramsClone = params?.clone() as Bundle?
        // Callers pass fragment.activity, which is null once detached: nothing is logged then.
        context ?: return
        for (tracker in trackers) {
            tracker.logEvent(context, event, paramsClone)
        }
    }

    fun logEventWithParams(context: Context?, event: String?, vararg params: Pair<String, Any?>) {
        // bundleOf throws for unsupported value types even when context or event is null.
        val bundle: Bundle = bundleOf(*params)
        context ?: return
        event ?: return
        for (tracker in trackers) {
            tracker.logEvent(context, event, bundle)
        }
    }

    fun setUserId(id: String) {
        for (tracker in trackers) {
            tracker.setUserID(id)
        }
    }

    fun setUserProperty(name: String?, value: String) {
        name ?: return
        for (tracker in trackers) {
            tracker.setUserProperty(name, value)
        }
    }
}
