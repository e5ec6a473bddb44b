package app.core

import android.os.Looper

/**
 * Caches the main Looper and the thread it runs on.
 */
object MainLooper {
    val mainLooper: Looper = Looper.getMainLooper()

    val mainThread: Thread = mainLooper.thread
}
