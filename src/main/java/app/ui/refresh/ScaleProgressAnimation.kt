/*
 * Animation step that sets the layout's progress view rotation. The value comes from
 * MathUtils.lerp, given 0, the layout's startingRotation and the interpolated time.
 */
package app.ui.refresh

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import v.MathUtils

class ScaleProgressAnimation(
    val refreshLayout: CustomSwipeRefreshLayout
) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val targetRotation = MathUtils.lerp(0, refreshLayout.startingRotation, interpolatedTime, refreshLayout.startingRotation)
        refreshLayout.progress.rotation = targetRotation
    }
}
