/*
 * Records breadcrumbs as Crashlytics custom keys so they appear with crash reports. The three
 * typed setters wrap setCustomKey and log an IllegalStateException as a warning instead of letting
 * it escape. The two ring-buffer loggers build on setStringKey and setIntKey, and each keeps its
 * own counter. Each clears all of its slots on its first call, then overwrites the oldest slot and
 * stores the newest slot's index under a separate key.
 */
package app.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import logging.Logger
import java.time.Instant

object CrashLogger {
    val crashlytics: FirebaseCrashlytics = Firebase.crashlytics

    fun setBoolKey(key: String, value: Boolean) {
        try {
            crashlytics.setCustomKey(key, value)
        } catch (ise: IllegalStateException) {
            Logger.w(ise, null)
        }
    }

    fun setStringKey(key: String, value: String?) {
        try {
            // A null value is turned into a string by orEmpty rather than passed on, and the ring
            // buffers rely on this to clear their slots.
            crashlytics.setCustomKey(key, value.orEmpty())
        } catch (ise: IllegalStateException) {
            Logger.w(ise, null)
        }
    }

    fun setIntKey(key: String, value: Int) {
        try {
            crashlytics.setCustomKey(key, value)
        } catch (ise: IllegalStateException) {
            Logger.w(ise, null)
        }
    }

    // Counter for the api call ring buffer of custom keys.
    var apiCallCount = 0

    fun logApiCall(value: String) {
        val slotCount = 12
        try {
            // The reset runs only while the counter is still zero, so every slot is written once
            // before the first entry.
            if (apiCallCount == 0) {
                (0 until slotCount).forEach { i ->
                    setStringKey(if (i < 10) "api_call_0$i" else "api_call_$i", null)
                }
            }
            // The post-increment reads the count and then advances it. For example, a count of 13
            // gives 13 % 12 = 1, so the key is api_call_01 and the 14th call overwrites the second
            // slot.
            val index = apiCallCount++ % slotCount
            setStringKey(if (index < 10) "api_call_0$index" else "api_call_$index", value)
            // Storing the newest slot's index shows where the buffer wraps, since slot names alone
            // don't give the order.
            setIntKey("api_call_index", index)
        } catch (t: Throwable) {
            Logger.report(t, null)
        }
    }

    // Counter for the iab ring buffer of custom keys.
    private var iabCount = 0

    /**
     * Uses its own counter, separate from logApiCall, so blanking happens on its first call.
     */
    fun logIab(name: String?, value: String?) {
        val slotCount = 30
        try {
            if (iabCount == 0) {
                (0 until slotCount).forEach { i ->
                    setStringKey(if (i < 10) "iab_0$i" else "iab_$i", null)
                }
            }
            val now = TimeFormatter.timeMillisFormatter.format(Instant.now())

            val index = iabCount++ % slotCount

            val v = "$now $name $value"
            val k = if (index < 10) "iab_0$index" else "iab_$index"
            val l = "$k, $v"

            // The same entry also goes to the local log, prefixed with its key name.
            Logger.log(l)
            setStringKey(k, v)
            setIntKey("iab_i", index)
        } catch (t: Throwable) {
            Logger.report(t, null)
        }
    }
}
