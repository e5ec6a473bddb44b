/*
 * When the animation it listens to ends, runs the swipe layout's completionRunnable first, then
 * clears isCompleting, so the runnable still sees the flag set.
 */
package de.tallator.bibflirt.ui.common.swiperefresh

import android.view.animation.Animation

class CompletionListener(val swipeLayout: CustomSwipeRefreshLayout) :
    CustomSwipeRefreshLayout.AnimationEndListener() {
    
    override fun onAnimationEnd(animation: Animation) {
        swipeLayout.completionRunnable.run()
        swipeLayout.isCompleting = false
    }
}
