/*
 * Animation step that moves the layout's target view from currentTop toward refreshTop, and never
 * lets the target's top become negative.
 */
package app.ui.refresh

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout

class MoveToRefreshPositionAnimation(
    val refreshLayout: CustomSwipeRefreshLayout
) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        var targetTop = refreshLayout.refreshTop
        var endTarget = refreshLayout.currentTop

        // Only a target below refreshTop is interpolated: currentTop 300, refreshTop 100 and time
        // 0.5 give 200. Otherwise it jumps straight to refreshTop.
        if (endTarget > targetTop) {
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
