/*
 * Sends events to the Facebook App Events SDK and keeps one AppEventsLogger per Context in a weak
 * map, so loggers of collected contexts can drop out. User properties are ignored, and sign_up is
 * renamed to the SDK's registration event name.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle
import app.core.AppContextHolder
import app.util.findActivity
import com.facebook.appevents.AppEventsLogger
import java.util.WeakHashMap

object FacebookTracker : EventTracker {

    private val appEventsLoggers = WeakHashMap<Context, AppEventsLogger>()

    private fun getLogger(context: Context): AppEventsLogger {
        fun newLogger(context: Context): AppEventsLogger {
            return AppEventsLogger.newLogger(context)
        }

        // The hosting activity is the cache key when findActivity returns one; otherwise the
        // application is the key.
        val loggerContext = context.findActivity() ?: AppContextHolder.getApplication()
        return appEventsLoggers.getOrPut(loggerContext) {
            newLogger(loggerContext)
        }
    }

    override fun setUserId(id: String) {
        AppEventsLogger.setUserID(id)
    }

    override fun logEvent(context: Context, eventName: String, bundle: Bundle?) {
        val name = if (eventName == "sign_up") "fb_mobile_complete_registration" else eventName
        getLogger(context).logEvent(name, bundle)
    }

    override fun setUserProperty(value: Any?, name: String) {
        // Do nothing
    }

    override fun logValueEvent(context: Context, value: Double, bundle: Bundle) {
        // Value events are logged as add-to-wishlist, with value as the amount.
        getLogger(context).logEvent("fb_mobile_add_to_wishlist", value, bundle)
    }
}
