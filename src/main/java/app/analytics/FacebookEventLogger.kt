/*
 * Sends app events to the Facebook SDK through an AppEventsLogger cached per context. Each event
 * is logged against the activity found from the given context, or against the application context
 * when none is found. The map's weak keys let a cached logger be dropped once its context is no
 * longer referenced elsewhere.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.util.AppContext
import app.util.findActivity
import com.facebook.appevents.AppEventsLogger
import java.util.WeakHashMap

object FacebookEventLogger: EventLogger {
    private val clientsByContext = WeakHashMap<Context, AppEventsLogger>()

    override fun setUserProperty(name: String, value: String?) {
    }

    override fun setUserID(id: String?) {
        AppEventsLogger.setUserID(id)
    }

    override fun logEvent(context:Context, name: String, bundle: Bundle?) {
        // Facebook reports sign-ups under its standard registration event
        val eventName = if (name == "sign_up") "fb_mobile_complete_registration" else name
        // A null bundle is passed through unchanged, so the event is sent without parameters.
        getClient(context).logEvent(eventName, bundle)
    }

    override fun logValueEvent(context:Context, value: Double, params: Bundle) {
        // Value events become Facebook's add-to-wishlist event, with the amount passed as its
        // value to sum.
        getClient(context).logEvent("fb_mobile_add_to_wishlist", value, params)
    }

    /**
     * Returns the logger stored for the resolved context, creating and storing one on first use,
     * so repeated events from the same activity share one logger.
     */
    private fun getClient(context: Context): AppEventsLogger {
        val context = context.findActivity()
            ?: AppContext.getContext()
        return clientsByContext[context]
            ?: AppEventsLogger.newLogger(context)
                .also { clients -> clientsByContext[context] = clients }
    }
}
