/*
 * Builds two main-thread handlers once: one plain, and one asynchronous where the platform allows
 * it.
 */
package app.util

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainHandlers {
    val syncHandler: Handler
    val mainHandler: Handler

    init {
        // API 28+ has a public factory; older releases try the Looper, Callback, boolean
        // constructor through reflection, else use a plain handler.
        syncHandler = if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(MainLooper.mainLooper) else
            try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                        .newInstance(MainLooper.mainLooper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(MainLooper.mainLooper)
            }
        mainHandler = Handler(MainLooper.mainLooper)
    }
}
