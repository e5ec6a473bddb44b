package app.core

import android.view.View

/** Calls the listener only for the second click within 500 ms of the first one. */
class DebouncedClickListener constructor(private val listener: (View) -> Unit) : View.OnClickListener {

    /**
     * The first click arms a 500 ms reset, and a second click before the reset fires calls the
     * listener.
     */
    override fun onClick(v: View) {
        if (pending) {
            listener(v)
        } else {
            handler.postDelayed(resetRunnable, 500)
        }
        pending = !pending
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
