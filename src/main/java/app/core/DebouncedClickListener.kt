package app.core

import android.view.View

/** Calls the listener for a click, then ignores further clicks for 500 ms. */
class DebouncedClickListener constructor(private val listener: (View) -> Unit) : View.OnClickListener {

    /**
     * A click arms a 500 ms reset and calls the listener; clicks before the reset fires are
     * dropped.
     */
    override fun onClick(v: View) {
        if (!pending) {
            pending = true
            handler.postDelayed(resetRunnable, 500)
            listener(v)
        }
    }

    private companion object {
        /**
         * This flag lives in the companion object, so all instances share it.
         */
        private var pending = false
        private val handler = MainHandlers.handler
        private val resetRunnable = Runnable {
            pending = false
        }
    }
}
