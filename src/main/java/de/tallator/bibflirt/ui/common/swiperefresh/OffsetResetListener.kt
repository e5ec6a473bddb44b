package de.tallator.bibflirt.ui.common.swiperefresh

import android.view.animation.Animation

class OffsetResetListener(val swipeLayout: CustomSwipeRefreshLayout) :
    CustomSwipeRefreshLayout.AnimationEndListener() {
    
    override fun onAnimationEnd(animation: Animation) {
        // The offset is zeroed only after the animation finishes, not when it starts.
        swipeLayout.scrollOffset = 0f
    }
}
