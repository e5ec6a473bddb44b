/*
 * Contract that every analytics backend implements, so Analytics can forward events, value events
 * and user identity to each one alike.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle

interface EventTracker {
    fun logEvent(context: Context, eventName: String, bundle: Bundle?)
    fun logValueEvent(context: Context, value: Double, bundle: Bundle)

    fun setUserId(id: String)
    fun setUserProperty(value: Any?, name: String)
}
