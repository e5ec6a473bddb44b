package app.util

import android.view.View

class ClickThrottle(private val delayMillis: Long, private val doClick: (View) -> Unit): View.OnClickListener {

    override fun onClick(v: View) {

        // A click during the delay is dropped, not queued.
        if (enabled) {
            enabled = false
            handler.postDelayed(enable, delayMillis)
            doClick(v)
        }
    }

    companion object {
        // shared by all instances, so one click blocks every throttled view until re-enabled
        private var enabled = true
        private val enable = { enabled = true }

        private val handler = app.core.MainHandlers.handler
    }
}
