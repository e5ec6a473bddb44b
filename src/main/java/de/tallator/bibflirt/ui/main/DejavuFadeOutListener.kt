/*
 * When a fade-out ends, this listener hides the message container and starts
 * adapter.slideAnimation on the direct-message button, so the two animations run one after the
 * other.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import android.view.animation.Animation

class DejavuFadeOutListener(private val viewHolder: DejavuAdapter.ViewHolderDejavu, private val adapter: DejavuAdapter) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        viewHolder.binding.messageContainer.visibility = View.GONE

        // start resetting animation when fading out ends
        viewHolder.directMsgButton.startAnimation(adapter.slideAnimation)
    }
}
