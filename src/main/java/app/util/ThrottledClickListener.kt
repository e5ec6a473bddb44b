package app.util

import android.view.View
import app.core.MainHandlers

class ThrottledClickListener(val callback: (View) -> Unit) : View.OnClickListener {
    companion object {
        val handler = MainHandlers.mainHandler
        /**
         * Shared by every instance, so a click on any view affects the throttle state of all
         * others.
         */
        var ready = false
    }

    /**
     * The first click only arms the listener for 500 ms; a second click inside that window runs
     * the callback and disarms it.
     */
    override fun onClick(v: View) {
        if (ready) {
            callback(v)
        } else {
            handler.postDelayed({ ready = false }, 500)
        }
        ready = !ready
    }
}
