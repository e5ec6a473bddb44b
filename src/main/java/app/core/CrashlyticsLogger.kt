/*
 * Records recent API calls and in-app billing events as Crashlytics custom keys in two fixed-size
 * rings, so a crash report shows the latest entries. Each logging method clears its ring on first
 * use. It then writes into the slot given by its counter modulo the ring size, and stores that
 * slot number under a separate key to mark the newest entry. Errors are logged rather than thrown.
 */
package app.core

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.time.Instant
import logging.AppLog

internal object CrashlyticsLogger {
    val crashlytics = Firebase.crashlytics
    private var counter = 0
    private var iabCounter = 0

    /**
     * A null value is stored as an empty string; an IllegalStateException from Crashlytics is
     * logged as a warning.
     */
    fun setKey(key: String, value: String?) {
        try {
            crashlytics.setCustomKey(key, value ?: "")
        } catch (e: IllegalStateException) {
            AppLog.logger.warn(e)
        }
    }

    fun logApiCall(value: String) {
        kotlin.runCatching {
            // Only on the very first call are all twelve slots set to empty strings.
            if (counter == 0) {
                repeat(12) { i ->
                    setKey("api_call_${if (i < 10) "0$i" else "$i"}", null)
                }
            }
            // Ring of twelve keys: count 12 overwrites api_call_00.
            val count = counter++
            val i = count % 12
            // Slot names are zero-padded to two digits, e.g. count 3 gives api_call_03.
            val index = "api_call_${if (i < 10) "0$i" else "$i"}"
            setKey(index, value)

            try {
                crashlytics.setCustomKey("api_call_index", i)
            } catch (e: IllegalStateException) {
                AppLog.logger.warn(e)
            }
        }.onFailure { throwable ->
            AppLog.logger.error(null, throwable)
        }
    }

    fun logIab(methodName: String?, message: String?) {
        kotlin.runCatching {
            // A ring of its own with thirty slots; each entry carries a millisecond time stamp and
            // also goes to the app log.
            if (iabCounter == 0) {
                repeat(30) { i ->
                    setKey("iab_${if (i < 10) "0$i" else "$i"}", null)
                }
            }
            val timeStamp = TimeFormatter.timeWithMillisFormatter.value.format(Instant.now())
            // Count 31 lands in slot 31 % 30 = 1, key iab_01.
            val count = iabCounter++
            val i = count % 30
            val value = "$timeStamp $methodName $message"
            val index = "iab_${if (i < 10) "0$i" else "$i"}"
            val line = "$index, $value"
            AppLog.logger.info(line)
            setKey(index, value)

            try {
                crashlytics.setCustomKey("iab_i", i)
            } catch (e: IllegalStateException) {
                AppLog.logger.warn(e)
            }
        }.onFailure { throwable ->
            AppLog.logger.error(null, throwable)
        }
    }
}
