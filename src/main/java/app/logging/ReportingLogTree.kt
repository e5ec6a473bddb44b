/*
 * Timber tree that sends logs at ERROR priority and above to Crashlytics, since isLoggable rejects
 * lower priorities. Every call stores the message and tag as keys, turns a message without a
 * throwable into a FilteredThrowable, drops network and cancellation failures, and records the
 * rest.
 */
package app.logging

import android.util.Log
import app.core.CrashlyticsLogger
import de.tallator.bibflirt.utils.NoNetworkException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import timber.log.Timber

class ReportingLogTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        CrashlyticsLogger.setKey("message", message)
        if (tag != null) CrashlyticsLogger.setKey("tag", tag)

        // For priority Log.ERROR, tag "Net" and message "down", the recorded message is "[ERROR]
        // [Net] down".
        val exception = t ?: run {
            val taggedMessage = if (tag == null) message else "[$tag] $message"
            val typeTaggedMessage = "${when (priority) {
                Log.VERBOSE -> "[VERBOSE] "
                Log.DEBUG -> "[DEBUG] "
                Log.INFO -> "[INFO] "
                Log.WARN -> "[WARN] "
                Log.ERROR -> "[ERROR] "
                Log.ASSERT -> "[ASSERT] "
                else -> "[UNKNOWN($priority)] "
            }}$taggedMessage"
            FilteredThrowable(typeTaggedMessage)
        }

        val ignoredExceptions = arrayOf(
            UnknownHostException::class,
            SocketException::class,
            SocketTimeoutException::class,
            NoNetworkException::class,
            ConnectionShutdownException::class,
            SSLException::class,
            StreamResetException::class,
            CancellationException::class
        )
        // Only the throwable and its direct cause are checked, so a network exception wrapped two
        // levels deep is still recorded.
        if (ignoredExceptions.any { it.isInstance(exception) || it.isInstance(exception.cause) }) {
            return
        }

        // This is a case-sensitive substring match, so a timeout message in any other wording is
        // still recorded.
        if (exception.message?.contains("Connection timed out") == true) {
            return
        }

        try {
            CrashlyticsLogger.crashlytics.recordException(exception)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    override fun isLoggable(priority: Int): Boolean {
        return priority >= Log.ERROR
    }
}
