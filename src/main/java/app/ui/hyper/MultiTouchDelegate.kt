/*
 * Touch delegate that offers each event to every delegate in its list, so one parent view can
 * enlarge the touch areas of several children.
 */
package app.ui.hyper

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

class MultiTouchDelegate(view: View) : TouchDelegate(emptyRect, view) {

    val delegates = ArrayList<TouchDelegate>()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        var handled = false
        for (delegate in delegates) {
            // A delegate may shift the event's location, so the original coordinates are restored
            // before each call, and the || order makes sure later delegates are still called after
            // one has handled the event.
            event.setLocation(x, y)
            handled = delegate.onTouchEvent(event) || handled
        }
        return handled
    }

    companion object {
        val emptyRect = Rect()
    }
}
