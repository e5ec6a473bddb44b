/*
 * Item touch listener that intercepts every touch and then ignores it, so the RecyclerView's items
 * and scrolling get no touch input.
 */
package app.ui.hyper

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoOpTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
