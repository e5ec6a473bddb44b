/*
 * When an animation ends, clears the refresh layout's isAnimatingRefresh flag, so other code sees
 * no refresh animation running.
 */
package app.ui.refresh

import android.view.animation.Animation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout

class ClearRefreshingListener(
    val refreshLayout: CustomSwipeRefreshLayout
) : CustomSwipeRefreshLayout.AnimationEndListener() {

    override fun onAnimationEnd(animation: Animation) {
        refreshLayout.isAnimatingRefresh = false
    }
}
