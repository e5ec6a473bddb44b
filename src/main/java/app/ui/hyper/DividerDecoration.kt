/*
 * RecyclerView decoration that reserves space below each item equal to the divider's intrinsic
 * height and draws the divider there, plus one extra copy just above the first visible child.
 * getItemOffsets and onDraw use the same height, so each drawn line fills the gap that was
 * reserved for it.
 */
package app.ui.hyper

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class DividerDecoration(val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        val first = parent.getChildAt(0)
        // An empty RecyclerView has no child at 0, so drawing stops before layout params are read
        // from null.
        if (first == null) {
            Timber.i("Child at 0 is null")
            return
        }
        val params = first.layoutParams as RecyclerView.LayoutParams
        var top = first.top + params.topMargin
        // Here bottom lies above top: with top 40 and height 2, the bounds span 38 to 40, which is
        // why bottom is passed as the upper edge to setBounds.
        var bottom = top - divider.intrinsicHeight
        divider.setBounds(left, bottom, right, top)
        divider.draw(c)

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Each divider starts at the child's bottom margin edge and fills the bottom offset
            // set in getItemOffsets.
            top = child.bottom + params.bottomMargin
            bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
