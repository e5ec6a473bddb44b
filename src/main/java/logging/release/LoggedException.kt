/*
 * Throwable for log messages that carry no exception; it trims the leading logging frames so the
 * recorded trace starts at the code that logged.
 */
package logging.release

import timber.log.Timber

class LoggedException(detailMessage: String) : Throwable(detailMessage) {
	public override fun fillInStackTrace(): Throwable {
		super.fillInStackTrace()
		val stackTrace = mutableListOf<StackTraceElement>()
		// leading frames of the logging classes are left out
		var skip = true
		for (traceElement in getStackTrace()) {
			if (skip && (traceElement.className.startsWith(Timber::class.java.name)
				|| traceElement.className==CrashReportingTree::class.java.name)) continue
			// After the first frame outside Timber and CrashReportingTree, later frames are kept
			// even if they belong to the logging classes.
			skip = false
			stackTrace.add(traceElement)
		}
		setStackTrace(stackTrace.toTypedArray())
		return this
	}
}
