/*
 * Asks the ModelManager integrity-detection task to label a text and reports an issue when the
 * label is anything other than "none". CrashShieldHandler guards every step: a shielded object, or
 * any throwable raised along the way, makes the method return false.
 */
package integrity

import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object IntegrityChecker {

    var isInitialized = false

    var isEnabled = false

    // True unless the integrity model labels the text as "none".
    fun hasIntegrityIssue(data: String): Boolean {
        // A shielded object returns false before any prediction runs.
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        val isCrashing = try {
            CrashShieldHandler.isObjectCrashing(this)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            return false
        }
        var detectedIssue: String? = null
        if (!isCrashing) {
            try {
                // The model receives one row of 30 zeros as its dense input and the text as its
                // only input; only the first label is kept.
                var dummyValues = FloatArray(30)
                for (i in dummyValues.indices) {
                    dummyValues[i] = 0f
                }
                detectedIssue = ModelManager.predict(
                    ModelManager.Task.MTML_INTEGRITY_DETECT,
                    arrayOf(dummyValues),
                    arrayOf(data),
                )?.get(0)
                // A null result is treated like the label "none".
                if (detectedIssue == null) {
                    detectedIssue = "none"
                }
            } catch (e: Throwable) {
                // A failed prediction counts as "none" too, so it reports no issue.
                detectedIssue = "none"
                try {
                    CrashShieldHandler.handleThrowable(e, this)
                } catch (e2: Throwable) {
                    CrashShieldHandler.handleThrowable(e2, this)
                    return false
                }
            }
        }
        return try {
            "none" != detectedIssue
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            false
        }
    }
}
