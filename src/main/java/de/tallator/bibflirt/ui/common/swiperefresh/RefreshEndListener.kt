package de.tallator.bibflirt.ui.common.swiperefresh

import android.view.animation.Animation

class RefreshEndListener(val swipeLayout: CustomSwipeRefreshLayout) :
    CustomSwipeRefreshLayout.AnimationEndListener() {
    
    /**
     * The layout stays marked as returning until its animation has fully ended.
     */
    override fun onAnimationEnd(animation: Animation) {
        swipeLayout.isReturningToStart = false
    }
}
