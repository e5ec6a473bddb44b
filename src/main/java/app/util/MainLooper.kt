/*
 * Caches the main looper and its thread once, on first access.
 */
package app.util

import android.os.Looper

object MainLooper {
    val mainLooper: Looper = Looper.getMainLooper()
    val mainThread: Thread = mainLooper.thread
}
