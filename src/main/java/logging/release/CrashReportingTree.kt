package logging.release

import android.util.Log
import app.util.CrashLogger
import de.tallator.bibflirt.utils.NoNetworkException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException
import timber.log.Timber

/**
 * Logging tree for release builds that reports errors and assertions to Crashlytics.
 */
class CrashReportingTree : Timber.Tree() {

	/**
	 * The message and tag are stored as keys first, so they go along with the report below.
	 */
	override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
		/* save log message for crash reports */
		CrashLogger.setStringKey("message", message)
		// The tag key is only set when a tag is given.
		if (tag != null) CrashLogger.setStringKey("tag", tag)

		/* Even if this message does not represent a logged exception, report one */
		var throwable = t ?: LoggedException("${when (priority) {
			2    -> "[VERBOSE] "
			3    -> "[DEBUG] "
			4    -> "[INFO] "
			5    -> "[WARN] "
			6    -> "[ERROR] "
			7    -> "[ASSERT] "
			else -> "[UNKNOWN($priority)] "
		}}${tag?.let { "[$it] " } ?: ""}$message")

		/* Report selected exceptions only (network errors and connection timeouts are excluded) */
		if (throwable is UnknownHostException || throwable is SocketException || throwable is SocketTimeoutException
			|| throwable is NoNetworkException || throwable is ConnectionShutdownException
			|| throwable is SSLException || throwable is StreamResetException || throwable is CancellationException
			|| throwable.cause is UnknownHostException || throwable.cause is SocketException
			|| throwable.cause is SocketTimeoutException || throwable.cause is NoNetworkException
			|| throwable.cause is ConnectionShutdownException || throwable.cause is SSLException
			|| throwable.cause is StreamResetException || throwable.cause is CancellationException
			|| throwable.message?.contains("Connection timed out")==true) {
			return
		}

		// An IllegalStateException from recording is passed on instead of escaping from logging.
		try {
			CrashLogger.crashlytics.recordException(throwable)
		}
		catch (ise: IllegalStateException) {
			Timber.w(ise)
		}
	}

	/**
	 * Only Log.ERROR (6) and Log.ASSERT (7) pass.
	 */
	override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.ERROR

}
