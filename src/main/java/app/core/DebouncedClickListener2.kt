package app.core

import android.view.View

/**
 * Handles a click only if no click was handled by any instance within the delay before.
 */
class DebouncedClickListener2(private val doClick: (view: View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            // The gate closes before doClick runs, so a click fired from inside doClick is
            // ignored.
            mainHandler.postDelayed(resetGate, delayMillis)
            doClick(v)
        }
    }

    companion object {
        private var enabled = true
        private val resetGate = Runnable { enabled = true }
        private val mainHandler = MainHandlers.handler

        private const val delayMillis = 200L
    }
}
