/*
 * Declares the analytics calls each backend implements: user identity and properties, named
 * events, and events carrying a value.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

interface EventLogger {
    fun setUserProperty(name: String, value: String?)
    fun setUserID(id: String?)
    fun logEvent(context:Context, name: String, bundle: Bundle?)
    fun logValueEvent(context: Context, value: Double, params: Bundle)
}
