package app.util

import android.view.View
import app.core.MainHandlers

class ThrottledClickListener(val callback: (View) -> Unit) : View.OnClickListener {
    companion object {
        val handler = MainHandlers.mainHandler
        /**
         * Shared by every instance, like ClickThrottle's flag, so a click on any view also blocks
         * the others for the 500 ms.
         */
        var ready = true
    }

    /**
     * A click runs the callback and ignores further clicks for 500 ms.
     */
    override fun onClick(v: View) {
        if (ready) {
            callback(v)
            ready = false
            handler.postDelayed({ ready = true }, 500)
        }
    }
}
