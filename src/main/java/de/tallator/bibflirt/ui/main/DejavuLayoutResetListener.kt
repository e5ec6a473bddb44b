/*
 * When its animation ends, this listener puts the direct-message button back to full parent width
 * with no side margins. It then starts adapter.fadeAnimation on the message text, so the message
 * reveal follows the reset.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.widget.FrameLayout

class DejavuLayoutResetListener(private val viewHolder: DejavuAdapter.ViewHolderDejavu, private val adapter: DejavuAdapter) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        val layoutParams = viewHolder.directMsgButton.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = 0
        layoutParams.rightMargin = 0
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        // Reassigning the params and requesting layout applies the new width and margins; the
        // button's x position is not touched here.
        viewHolder.directMsgButton.layoutParams = layoutParams
        viewHolder.directMsgButton.invalidate()
        viewHolder.directMsgButton.requestLayout()

        // start show message animation when resetting is done
        viewHolder.binding.messageText.startAnimation(adapter.fadeAnimation)
    }
}
