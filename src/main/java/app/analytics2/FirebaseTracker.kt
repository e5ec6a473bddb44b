/*
 * Sends events, the user ID and user properties to one Firebase Analytics instance, which is set
 * up when the object is first used. Setup applies the stored opt-out preference to collection and
 * sets a session timeout. Properties are sent as strings. Value events become GENERATE_LEAD, with
 * the value and a fixed EUR currency.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle
import api.Subscription
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object FirebaseTracker : EventTracker {

    private val firebaseAnalytics = Firebase.analytics
    init {
        firebaseAnalytics.setAnalyticsCollectionEnabled(
            !Subscription.userPrefs.getBoolean("google_analytics_opt_out", false)
        )
        firebaseAnalytics.setSessionTimeoutDuration(300_000L) // 5 minutes
    }

    override fun setUserId(id: String) {
        firebaseAnalytics.setUserId(id)
    }

    override fun logEvent(context: Context, eventName: String, bundle: Bundle?) {
        val name = if (eventName == "sign_up") "sign_up" else eventName
        firebaseAnalytics.logEvent(name, bundle)
    }

    override fun setUserProperty(value: Any?, name: String) {
        firebaseAnalytics.setUserProperty(name, value?.toString())
    }

    override fun logValueEvent(context: Context, value: Double, bundle: Bundle) {
        // These puts change the Bundle passed in, not a copy.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "EUR")
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, bundle)
    }
}
