/*
 * A two-column vertical staggered grid that exposes first and last visible positions through
 * LayoutBounds, with a smooth scroll that speeds up farther down the list. Predictive item
 * animations are turned off, and an IndexOutOfBoundsException during layout is logged instead of
 * crashing.
 */
package de.tallator.bibflirt.ui.common

import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.main.background.LayoutBounds
import logging.AppLog

class MyGridLayoutManager : StaggeredGridLayoutManager(2, VERTICAL), LayoutBounds {
    /**
     * Both arrays are sized with the span count at construction time, which is 2.
     */
    private val spanMinPositions = IntArray(spanCount)
    private val spanMaxPositions = IntArray(spanCount)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@MyGridLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Returns milliseconds per pixel. Example: with first visible position 0 this is
                // 30/dpi, and at position 24 it is 30/4/dpi = 7.5/dpi, so the scroll is four times
                // as fast.
                return 30f / (firstVisiblePosition() / 8f + 1) / displayMetrics.densityDpi
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun firstVisiblePosition(): Int {
        // This fails only if the span count is later raised above the size of the array.
        if (spanMinPositions.size < spanCount) {
            throw IllegalArgumentException("Provided int[]'s size must be more than or equal to span count." +
                    " Expected:" + spanCount + ", array size:" + spanMinPositions.size)
        }
        findFirstVisibleItemPositions(spanMinPositions)
        // Takes the smaller of the first and last span's first visible positions; with two spans,
        // these are all the spans.
        return Math.min(spanMinPositions[0], spanMinPositions[spanCount - 1])
    }

    override fun lastVisiblePosition(): Int {
        findLastVisibleItemPositions(spanMaxPositions)
        return Math.max(spanMaxPositions[0], spanMaxPositions[spanCount - 1])
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The exception is logged and the layout pass is abandoned, leaving the children as
            // they were.
            AppLog.tree.error(null, e)
        }
    }
}
