package de.tallator.bibflirt.ui.common

import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.main.background.LayoutBounds
import logging.AppLog

/**
 * A staggered grid created with two spans.
 */
class MyGridLayoutManager : StaggeredGridLayoutManager(2), LayoutBounds {
    private val spanMinPositions = IntArray(s)
    private val spanMaxPositions = IntArray(s)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@MyGridLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Scrolling gets faster the further down it starts. At first visible position 0
                // this gives 30/dpi ms per pixel; at 80 it gives 30/11/dpi.
                return 30f / (firstVisiblePosition() / 8f + 1) / displayMetrics.densityDpi
            }
        }
        linearSmoothScroller.a = position
        startSmoothScroll(linearSmoothScroller)
    }

    override fun O0(): Boolean {
        return false
    }

    override fun firstVisiblePosition(): Int {
        // Guards the per-span array against a span count larger than the one it was sized for.
        if (spanMinPositions.size < s) {
            throw IllegalArgumentException("Provided int[]'s size must be more than or equal to span count." +
                    " Expected:" + s + ", array size:" + spanMinPositions.size)
        }
        for (i in 0 until s) {
            val span = t!![i]
            spanMinPositions[i] = if (z) {
                span.g(span.a!!.size - 1,
                        true, false, -1)
            } else {
                span.g(0, true,
                        false, span.a!!.size)
            }
        }
        return Math.min(spanMinPositions[0], spanMinPositions[s - 1])
    }

    override fun lastVisiblePosition(): Int {
        X0(spanMaxPositions)
        return Math.max(spanMaxPositions[0], spanMaxPositions[s - 1])
    }

    /**
     * An IndexOutOfBoundsException during layout is logged and swallowed instead of crashing. The
     * rest of that layout pass does not run.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            AppLog.tree.error(null, e)
        }
    }
}
