/*
 * Animation step that moves the layout's target view from currentTop back to originalTop, and
 * never lets the target's top become negative.
 */
package app.ui.refresh

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout

class MoveToStartAnimation(
    val refreshLayout: CustomSwipeRefreshLayout
) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        var targetTop = refreshLayout.originalTop
        var endTarget = refreshLayout.currentTop
        // Interpolates from either side: currentTop 50, originalTop 0 and time 0.25 give 50 +
        // (-12.5 truncated to -12) = 38.
        if (endTarget != targetTop) {
            endTarget += ((targetTop - endTarget) * interpolatedTime).toInt()
            targetTop = endTarget
        }

        var offset = targetTop - refreshLayout.target!!.top
        val currentTop = refreshLayout.target!!.top
        // This clamps the offset so the new top is at least 0.
        if (offset + currentTop < 0) {
            offset = 0 - currentTop
        }

        refreshLayout.setTargetOffsetTopAndBottom(offset, true)
    }
}
