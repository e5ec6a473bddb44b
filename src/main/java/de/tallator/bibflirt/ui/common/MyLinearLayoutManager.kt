/*
 * A vertical linear layout manager that reports visible positions through LayoutBounds, lays out
 * extra space beyond the viewport, and smooth-scrolls faster from deeper positions. Predictive
 * animations are off, and an IndexOutOfBoundsException during layout is logged instead of thrown.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.main.background.LayoutBounds
import logging.AppLog

class MyLinearLayoutManager(
    private val context: Context?

) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), LayoutBounds {

    /**
     * Pixels of extra layout space on each side. Any value of 0 or less, including the default -1,
     * falls back to 600.
     */
    var extraLayoutSpace = -1

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {

        // A null context falls back to the recycler view's own context.
        val linearSmoothScroller = object : LinearSmoothScroller(context ?: recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@MyLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Returns milliseconds per pixel. Example: from first visible position 30, this is
                // 30/(2+1)/dpi = 10/dpi, three times as fast as from position 0.
                return 30f / (firstVisiblePosition() / 15f + 1) / displayMetrics.densityDpi
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        if (this.extraLayoutSpace > 0) {
            // Index 0 is the space before the viewport and index 1 the space after it; both get
            // the same value.
            extraLayoutSpace[0] = this.extraLayoutSpace
            extraLayoutSpace[1] = this.extraLayoutSpace
        } else {
            extraLayoutSpace[0] = 600
            extraLayoutSpace[1] = 600
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun firstVisiblePosition(): Int = findFirstVisibleItemPosition()

    override fun lastVisiblePosition(): Int = findLastVisibleItemPosition()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The exception is logged and the layout pass is abandoned.
            AppLog.tree.error(null, e)
        }
    }
}
