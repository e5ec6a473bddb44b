/*
 * Provides two shared coroutine exception handlers: one logs every uncaught exception, and the
 * other logs every exception except IOException and its subclasses.
 */
package app.async

import kotlinx.coroutines.CoroutineExceptionHandler
import logging.AppLog
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object ExceptionHandlers {

    /**
     * Each handler uses CoroutineExceptionHandler as its context key, so adding one to a context
     * replaces any other exception handler already there.
     */
    val reportingHandler = ReportingExceptionHandler()
    val ignoringHandler = NonIoExceptionLogger()

    class ReportingExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLog.printer.error(null, exception)
        }
    }

    class NonIoExceptionLogger: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Network-style failures are dropped silently, while programming errors such as
            // NullPointerException still reach the log.
            if (exception !is IOException) {
                AppLog.printer.error(null, exception)
            }
        }
    }

}
