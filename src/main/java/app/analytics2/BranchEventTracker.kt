package app.analytics2

import android.content.Context
import android.os.Bundle
import app.analytics.BranchEventLogger

/** The Branch event tracker of Analytics (hands on to BranchEventLogger). */
object BranchEventTracker : EventTracker {
    override fun logEvent(context: Context, eventName: String, bundle: Bundle?) =
        BranchEventLogger.logEvent(context, eventName, bundle)

    override fun logValueEvent(context: Context, value: Double, bundle: Bundle) =
        BranchEventLogger.logValueEvent(context, value, bundle)

    override fun setUserId(id: String) = BranchEventLogger.setUserID(id)

    override fun setUserProperty(value: Any?, name: String) = BranchEventLogger.setUserProperty(name, value?.toString())
}
