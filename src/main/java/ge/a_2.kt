package ge

import timber.log.Timber

/**
 * Timber under the minified name ge.a_2 (written from the callers): ge.a_2.a is the static log
 * forest (see logging.TimberForest), ge.a_2.c_2 a Tree whose log/isLoggable are named j/i.
 */
class a_2 {
    companion object a : logging.TimberForest()

    abstract class c_2 : Timber.Tree() {
        /** Writes one entry (Timber's log). */
        abstract fun j(priority: Int, tag: String?, message: String, t: Throwable?)

        /** Whether entries of this tag and priority are written (Timber's isLoggable). */
        open fun i(tag: String?, priority: Int): Boolean = true

        final override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = j(priority, tag, message, t)

        override fun isLoggable(tag: String?, priority: Int): Boolean = i(tag, priority)
    }
}
