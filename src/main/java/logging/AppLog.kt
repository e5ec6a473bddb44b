package logging

/**
 * The app's log entry point (written from its callers: the first commit lacks it). It is a
 * [Logger] itself (AppLog.d(...), AppLog.error(null, e), ...) and offers the same logger under
 * the holder names the callers use (AppLog.logger, .printer, .tree, .logTree, .holder, .log,
 * .LOG, .instance). Everything hands on to Timber.
 */
object AppLog : Logger() {

    /** The logger type of the holder fields (Java callers name it AppLog.LogPrinter). */
    open class LogPrinter : Logger()

    @JvmField val printer: LogPrinter = LogPrinter()
    @JvmField val logger: LogPrinter = printer
    @JvmField val tree: LogPrinter = printer
    @JvmField val logTree: LogPrinter = printer
    @JvmField val holder: LogPrinter = printer
    @JvmField val log: LogPrinter = printer
    @JvmField val LOG: LogPrinter = printer
    @JvmField val instance: LogPrinter = printer
}
