/*
 * Supplies two Handlers on the main looper: one that posts asynchronous messages and one ordinary
 * handler.
 */
package app.core

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainHandlers {
    /**
     * From API 28, Handler.createAsync is public.
     */
    val mainHandler: Handler = if (Build.VERSION.SDK_INT >= 28) {
        Handler.createAsync(MainLooper.mainLooper)
    } else {
        // Before API 28 the async constructor is only reachable through reflection.
        try {
            val cls = Handler::class.java
            val constructor =
                cls.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
            // The true argument asks for asynchronous messages, which synchronization barriers do
            // not hold back; the null callback leaves dispatch to the handler itself.
            constructor.newInstance(*arrayOf(MainLooper.mainLooper, null, true)) as Handler
        } catch (e: NoSuchMethodException) {
            // If the constructor is absent, this falls back to a plain synchronous handler.
            Handler(MainLooper.mainLooper)
        }
    }

    val handler = Handler(MainLooper.mainLooper)
}
