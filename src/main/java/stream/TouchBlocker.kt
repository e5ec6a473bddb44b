package stream

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Swallows every touch, while the stream waits for a request to finish. */
class TouchBlocker : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
