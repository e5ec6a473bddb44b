/*
 * Sends events to one Firebase Analytics instance, configured when the object is first accessed.
 * Collection is turned off when the stored preference google_analytics_opt_out is true and left on
 * when that key is absent. Value events are reported as generate_lead, priced in euros.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import pusher.AppConfig

object FirebaseEventLogger: EventLogger {
    private val firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.setAnalyticsCollectionEnabled(
            !AppConfig.userPrefs().getBoolean("google_analytics_opt_out", false)
        )
        // 5 × 60 × 1000 = 300000 ms, so a session ends after five minutes without activity.
        firebaseAnalytics.setSessionTimeoutDuration(5L * 60L * 1000L)
    }

    override fun setUserProperty(name: String, value: String?) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    override fun setUserID(id: String?) {
        firebaseAnalytics.setUserId(id)
    }

    override fun logEvent(context:Context, name: String, bundle: Bundle?) {
        val eventName = if (name == "sign_up") "sign_up" else name
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun logValueEvent(context:Context, value: Double, params: Bundle) {
        // These keys are written into the caller's bundle, so the passed Bundle is changed and any
        // existing currency or value entries are overwritten.
        params.putString("currency", "EUR")
        params.putDouble("value", value)
        firebaseAnalytics.logEvent("generate_lead", params)
    }
}
