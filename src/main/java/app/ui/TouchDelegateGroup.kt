package app.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * TouchDelegate that forwards each event to every delegate in its list. The shared empty Rect
 * passed to the superclass is never used, because onTouchEvent is overridden.
 */
class TouchDelegateGroup(view: View) :
    TouchDelegate(tempRect, view) {

    companion object {
        private val tempRect = Rect()
    }

    val delegates = mutableListOf<TouchDelegate>()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // store x, y since event could be modified from other delegates as well
        val x = event.x
        val y = event.y

        var consume = false
        for (delegate in delegates) {
            // The original location is reset before each delegate sees the event.
            event.setLocation(x, y)
            // Every delegate still sees the event after one consumes it; the result is true if any
            // of them consumed it.
            if (delegate.onTouchEvent(event) || consume) {
                consume = true
            }
        }
        return consume
    }
}
