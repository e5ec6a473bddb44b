package logging

import android.util.Log
import timber.log.Timber

/**
 * Timber's static logging calls under the one-letter names the minified callers use (df.a_2.a,
 * ge.a_2.a, ge.a.a, z.a.a.d, df.Timber). Written from the call sites, handing on to timber 4.7.1:
 * a/b/g log at DEBUG, m at INFO, k/l(message) at VERBOSE, c(message)/d(message)/n/h at WARN, and
 * c(message, throwable)/b(throwable, ...)/d(throwable, ...)/f/l(throwable) at ERROR.
 */
open class TimberForest {

    private fun out(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        if (t == null && message == null) return
        Timber.log(priority, t, message, *args)
    }

    fun a(message: String?, vararg args: Any?) = out(Log.DEBUG, null, message, args)
    fun b(message: String?, vararg args: Any?) = out(Log.DEBUG, null, message, args)
    fun b(t: Throwable?, message: String?, vararg args: Any?) = out(Log.ERROR, t, message, args)
    fun c(message: String?, vararg args: Any?) = out(Log.WARN, null, message, args)
    fun c(message: String?, t: Throwable?, vararg args: Any?) = out(Log.ERROR, t, message, args)
    fun d(message: String?, vararg args: Any?) = out(Log.WARN, null, message, args)
    fun d(t: Throwable?, message: String?, vararg args: Any?) = out(Log.ERROR, t, message, args)
    fun d(t: Throwable?) = out(Log.ERROR, t, null, emptyArray())
    fun f(t: Throwable?) = out(Log.ERROR, t, null, emptyArray())
    fun g(message: String?, vararg args: Any?) = out(Log.DEBUG, null, message, args)
    fun h(t: Throwable?, message: String?, vararg args: Any?) = out(Log.WARN, t, message, args)
    fun h(t: Throwable?) = out(Log.WARN, t, null, emptyArray())
    fun k(message: String?, vararg args: Any?) = out(Log.VERBOSE, null, message, args)
    fun l(message: String?, vararg args: Any?) = out(Log.VERBOSE, null, message, args)
    fun l(t: Throwable?) = out(Log.ERROR, t, null, emptyArray())
    fun m(message: String?, vararg args: Any?) = out(Log.INFO, null, message, args)
    fun n(t: Throwable?, message: String?, vararg args: Any?) = out(Log.WARN, t, message, args)

    /** The planted trees as one tree. */
    fun o(): Timber.Tree = Timber.asTree()
}
