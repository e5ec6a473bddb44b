package logging

import android.util.Log
import timber.log.Timber

/**
 * The app's logger (written from its callers: the first commit lacks it). Every call hands on to
 * Timber (timber 4.7.1): debug-like names (d, debug, log) log at DEBUG, i/info at INFO, w/warn at
 * WARN, v/verbose at VERBOSE and e/error/report/exception/logError... at ERROR. Each name takes a
 * format message with args, a message and a throwable in either order, or a throwable alone, as
 * the callers pass them. Reached as Logger.x(...), Logger.tree / Logger.instance, or through AppLog.
 */
open class Logger {

    /** Hands one entry on to Timber; a null message with a throwable logs the throwable. */
    protected fun print(priority: Int, throwable: Throwable?, message: String?, args: Array<out Any?>) {
        if (throwable == null && message == null) return
        Timber.log(priority, throwable, message, *args)
    }

    /** Adds a Timber tree (e.g. the crash-reporting tree). */
    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    fun d(message: String?, vararg args: Any?) = print(Log.DEBUG, null, message, args)
    fun d(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.DEBUG, throwable, tag, args)
    fun d(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.DEBUG, throwable, message, args)
    fun d(throwable: Throwable?) = print(Log.DEBUG, throwable, null, emptyArray())
    fun debug(message: String?, vararg args: Any?) = print(Log.DEBUG, null, message, args)
    fun debug(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.DEBUG, throwable, tag, args)
    fun debug(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.DEBUG, throwable, message, args)
    fun debug(throwable: Throwable?) = print(Log.DEBUG, throwable, null, emptyArray())
    fun log(message: String?, vararg args: Any?) = print(Log.DEBUG, null, message, args)
    fun log(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.DEBUG, throwable, tag, args)
    fun log(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.DEBUG, throwable, message, args)
    fun log(throwable: Throwable?) = print(Log.DEBUG, throwable, null, emptyArray())
    fun g(message: String?, vararg args: Any?) = print(Log.DEBUG, null, message, args)
    fun g(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.DEBUG, throwable, tag, args)
    fun g(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.DEBUG, throwable, message, args)
    fun g(throwable: Throwable?) = print(Log.DEBUG, throwable, null, emptyArray())
    fun i(message: String?, vararg args: Any?) = print(Log.INFO, null, message, args)
    fun i(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.INFO, throwable, tag, args)
    fun i(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.INFO, throwable, message, args)
    fun i(throwable: Throwable?) = print(Log.INFO, throwable, null, emptyArray())
    fun info(message: String?, vararg args: Any?) = print(Log.INFO, null, message, args)
    fun info(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.INFO, throwable, tag, args)
    fun info(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.INFO, throwable, message, args)
    fun info(throwable: Throwable?) = print(Log.INFO, throwable, null, emptyArray())
    fun logInfo(message: String?, vararg args: Any?) = print(Log.INFO, null, message, args)
    fun logInfo(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.INFO, throwable, tag, args)
    fun logInfo(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.INFO, throwable, message, args)
    fun logInfo(throwable: Throwable?) = print(Log.INFO, throwable, null, emptyArray())
    fun logMessage(message: String?, vararg args: Any?) = print(Log.INFO, null, message, args)
    fun logMessage(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.INFO, throwable, tag, args)
    fun logMessage(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.INFO, throwable, message, args)
    fun logMessage(throwable: Throwable?) = print(Log.INFO, throwable, null, emptyArray())
    fun w(message: String?, vararg args: Any?) = print(Log.WARN, null, message, args)
    fun w(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.WARN, throwable, tag, args)
    fun w(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.WARN, throwable, message, args)
    fun w(throwable: Throwable?) = print(Log.WARN, throwable, null, emptyArray())
    fun warn(message: String?, vararg args: Any?) = print(Log.WARN, null, message, args)
    fun warn(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.WARN, throwable, tag, args)
    fun warn(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.WARN, throwable, message, args)
    fun warn(throwable: Throwable?) = print(Log.WARN, throwable, null, emptyArray())
    fun v(message: String?, vararg args: Any?) = print(Log.VERBOSE, null, message, args)
    fun v(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.VERBOSE, throwable, tag, args)
    fun v(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.VERBOSE, throwable, message, args)
    fun v(throwable: Throwable?) = print(Log.VERBOSE, throwable, null, emptyArray())
    fun verbose(message: String?, vararg args: Any?) = print(Log.VERBOSE, null, message, args)
    fun verbose(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.VERBOSE, throwable, tag, args)
    fun verbose(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.VERBOSE, throwable, message, args)
    fun verbose(throwable: Throwable?) = print(Log.VERBOSE, throwable, null, emptyArray())
    fun e(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun e(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun e(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun e(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun error(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun error(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun error(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun error(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun c(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun c(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun c(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun c(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun exception(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun exception(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun exception(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun exception(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun report(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun report(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun report(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun report(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun logError(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun logError(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun logError(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun logError(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun logException(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun logException(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun logException(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun logException(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun logThrowable(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun logThrowable(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun logThrowable(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun logThrowable(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())
    fun reportException(message: String?, vararg args: Any?) = print(Log.ERROR, null, message, args)
    fun reportException(tag: String?, throwable: Throwable?, vararg args: Any?) = print(Log.ERROR, throwable, tag, args)
    fun reportException(throwable: Throwable?, message: String?, vararg args: Any?) = print(Log.ERROR, throwable, message, args)
    fun reportException(throwable: Throwable?) = print(Log.ERROR, throwable, null, emptyArray())

    companion object : Logger() {
        @JvmField val tree: Logger = this
        @JvmField val instance: Logger = this
    }
}
