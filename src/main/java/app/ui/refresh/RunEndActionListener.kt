/*
 * When an animation ends, runs the layout's endAction first and then clears its returningToStart
 * flag.
 */
package app.ui.refresh

import android.view.animation.Animation
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout

class RunEndActionListener(
    val refreshLayout: CustomSwipeRefreshLayout
) : CustomSwipeRefreshLayout.AnimationEndListener() {
    
    override fun onAnimationEnd(animation: Animation) {
        refreshLayout.endAction.run()
        refreshLayout.returningToStart = false
    }
}
