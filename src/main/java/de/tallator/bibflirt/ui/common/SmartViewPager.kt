package de.tallator.bibflirt.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver

/**
 * A ViewPager specialized for lock-on-horizontal-axis movement; it takes the height of its grandparent.
 */
class SmartViewPager : ViewPager {

    override fun onRestoreInstanceState(state: Parcelable) {
        // StateSaver restores mIsLockOnHorizontalAxis and unwraps the state before ViewPager reads
        // its own part.
        super.onRestoreInstanceState(StateSaver.restoreInstanceState(this, state))
    }

    override fun onSaveInstanceState(): Parcelable {
        return StateSaver.saveInstanceState(this, super.onSaveInstanceState())
    }

    // Stays when touching the screen to ensure proper behavior until the use stops touching the screen
    @State var mIsLockOnHorizontalAxis: Boolean = false
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The horizontal lock is set on while the pager handles a touch.
        if (!mIsLockOnHorizontalAxis) mIsLockOnHorizontalAxis = true

        if (ev.action == MotionEvent.ACTION_UP) {
            // The lock is released when the finger lifts, so the grandparent may intercept touches
            // again afterwards.
            mIsLockOnHorizontalAxis = false
        }
        parent.parent.requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis)

        return super.onTouchEvent(ev)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val parentLayoutWidth = measuredWidth
        // Needs a grandparent that is already measured; the height is taken from it and the
        // pager's own height is discarded.
        val parentLayout = parent.parent as View
        val parentLayoutHeight = parentLayout.measuredHeight
        setMeasuredDimension(parentLayoutWidth, parentLayoutHeight)
    }

}
