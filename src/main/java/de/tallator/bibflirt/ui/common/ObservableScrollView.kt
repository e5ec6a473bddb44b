/*
 * A scroll view whose overscroll can be switched on or off. The setting survives state saving
 * through StateSaver, which wraps the superclass state on save and unwraps it on restore.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver

class ObservableScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    @State
    var isOverScrollEnabled: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        super.onInterceptTouchEvent(ev)
        throw NullPointerException()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // StateSaver restores the field first and returns the parent state, which is then passed
        // to ScrollView.
        super.onRestoreInstanceState(StateSaver.restoreInstanceState(this, state))
    }

    override fun onSaveInstanceState(): Parcelable {
        return StateSaver.saveInstanceState(this, super.onSaveInstanceState())
    }

    override fun overScrollBy(
            deltaX: Int,
            deltaY: Int,
            scrollX: Int,
            scrollY: Int,
            scrollRangeX: Int,
            scrollRangeY: Int,
            maxOverScrollX: Int,
            maxOverScrollY: Int,
            isTouchEvent: Boolean
    ): Boolean {
        // When overscroll is disabled, the maximum overscroll distance is forced to 0 on both
        // axes, so scrolling stops exactly at the content edges.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                if (isOverScrollEnabled) maxOverScrollX else 0,
                if (isOverScrollEnabled) maxOverScrollY else 0,
                isTouchEvent)
    }

    interface ScrollChangedListener {
        fun onScrollChanged()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }

    fun setOnScrollChangedListener(listener: ScrollChangedListener?) {
    }
}
