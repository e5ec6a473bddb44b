package df

import timber.log.Timber

/**
 * Timber under the minified name df.a_2 (written from the callers): df.a_2.a is the static
 * log forest (see logging.TimberForest), df.a_2.b_2 a Tree whose log/isLoggable are named i/h.
 */
class a_2 {
    companion object a : logging.TimberForest()

    abstract class b_2 : Timber.Tree() {
        /** Writes one entry (Timber's log). */
        abstract fun i(priority: Int, tag: String?, t: Throwable?, message: String)

        /** Whether entries of this priority are written (Timber's isLoggable). */
        open fun h(priority: Int): Boolean = true

        final override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = i(priority, tag, t, message)

        @Deprecated("Timber's own")
        override fun isLoggable(priority: Int): Boolean = h(priority)
    }
}
