/*
 * Builds a throwable whose stack trace skips the leading frames from Timber classes and
 * ReportingLogTree, so the trace starts at the code that logged. Once one other frame is seen,
 * every later frame is kept, including Timber ones.
 */
package app.logging

import timber.log.Timber

class FilteredThrowable(message: String) : Throwable(message) {
    @Suppress("ReturnCount")
    override fun fillInStackTrace(): Throwable {
        super.fillInStackTrace()
        val filteredStackTrace = mutableListOf<StackTraceElement>()
        var seenFilteredElement = false
        val stack = stackTrace
        stack.forEach {
            if (!seenFilteredElement && (
                    it.className.startsWith(Timber::class.java.name) ||
                            it.className == ReportingLogTree::class.java.name
                    )
            ) return@forEach
            seenFilteredElement = true
            filteredStackTrace.add(it)
        }
        stackTrace = filteredStackTrace.toTypedArray()
        return this
    }
}
