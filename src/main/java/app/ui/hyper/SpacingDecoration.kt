/*
 * Decoration that splits a horizontal gap evenly between the left and right of each item, so
 * neighbouring items end up about horizontalSpace apart.
 */
package app.ui.hyper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(val horizontalSpace: Int) : RecyclerView.ItemDecoration() {

    val verticalSpace: Int = 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

        // Integer halving drops an odd remainder: a space of 9 gives 4 on each side, so neighbours
        // sit 8 apart; verticalSpace is 0, so top and bottom stay 0.
        outRect.left = horizontalSpace / 2
        outRect.right = horizontalSpace / 2
        outRect.top = verticalSpace / 2
        outRect.bottom = verticalSpace / 2
    }
}
