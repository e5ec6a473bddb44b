/*
 * When an animation ends, sets the refresh layout's scale field back to 0.
 */
package app.ui.refresh

import android.view.animation.Animation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout

class ResetScaleListener(
    val refreshLayout: CustomSwipeRefreshLayout
) : CustomSwipeRefreshLayout.AnimationEndListener() {

    override fun onAnimationEnd(animation: Animation) {
        refreshLayout.scale = 0f
    }
}
