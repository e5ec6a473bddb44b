/*
 * When its animation ends, this listener puts the holder's card back to full width with no side
 * margins. It then redraws and re-lays out the card and starts the adapter's showMessageAnimation
 * on the message text.
 */
package de.tallator.bibflirt.ui.main

import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ContentResetListener(val holder: ViewHolderDejavu, val adapter: DejavuAdapter) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {

        val card = holder.card

        // The cast requires the card's parent to be a FrameLayout; any other params type throws
        // ClassCastException.
        val params = card.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = 0
        params.rightMargin = 0
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        card.layoutParams = params

        holder.card.invalidate()
        holder.card.requestLayout()

        holder.binding.messageText.startAnimation(adapter.showMessageAnimation)
    }
}
