package app.integrity

import app.analytics.IntegrityApi
import fensatix.FensaTix

/**
 * Runs the integrity detection model on a text.
 */
class IntegrityChecker private constructor() {

    /**
     * Checks whether the integrity model flags the given text.
     *
     * @param source Text passed to the model.
     * @return false if the model's result is "none" or checking failed, true otherwise.
     */
    fun checkIntegrity(source: String): Boolean {
        // Once FensaTix has recorded a crash for this instance, every check returns false
        // without running the model.
        if (FensaTix.isCrashed(this)) return false

        return try {
            var r: String? = null
            if (!FensaTix.isCrashed(this)) {
                try {
                    val task = IntegrityApi.Task.MTML_INTEGRITY_DETECT
                    // The model gets a fixed 30-element zero vector alongside the text. The first
                    // output string is the result.
                    val ss = IntegrityApi.run(task, arrayOf(FloatArray(30)), arrayOf(source))
                    // A null result array or a null first entry counts as "none", meaning not
                    // flagged.
                    r = if (ss != null) ss[0] ?: "none" else "none"
                } catch (e: Throwable) {
                    FensaTix.recordCrash(this, e)
                    r = "none"
                }
            }
            "none" != r
        } catch (e: Throwable) {
            FensaTix.recordCrash(this, e)
            false
        }
    }

    companion object {

        var sdkInitialized = false
        var integrityEnabled = false

        /**
         * Provides access to the singleton instance of [IntegrityChecker].
         */
        val instance = IntegrityChecker()
    }
}
