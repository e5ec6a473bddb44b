package analytics

import android.content.Context
import android.os.Bundle
import app.analytics2.Analytics

/** Analytics events with their parameters in a Bundle. */
object AppAnalytics {
    fun logEvent(context: Context, name: String, params: Bundle?) = Analytics.logEvent(context, name, params)
}
