/*
 * Tracks crashed objects through weak references, so the set does not keep them alive, and reports
 * the exception only while enabled and while Facebook's automatic app-event logging is on.
 */
package fensatix

import app.callbacks2.CrashReport
import ce.Helpers
import com.facebook.FacebookSdk
import java.util.Collections
import java.util.WeakHashMap

internal object FensaTix {

    val crashedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    var enabled = false

    fun recordCrash(o: Any, e: Throwable) {
        if (!enabled) {
            return
        }

        // The object is added even when reporting is skipped, so isCrashed covers every crash
        // recorded while enabled.
        crashedObjects.add(o)

        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            Helpers.logException(e)
            CrashReport(e, CrashReport.Type.FensaTix).send()
        }
    }

    fun isCrashed(o: Any): Boolean {
        return crashedObjects.contains(o)
    }

}
