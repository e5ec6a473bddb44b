/*
 * Item touch listener that intercepts every touch and then ignores it. While it is attached, the
 * RecyclerView neither scrolls nor passes touches to its children.
 */
package app.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoOpTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        //no-op
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        //no-op
    }

}
