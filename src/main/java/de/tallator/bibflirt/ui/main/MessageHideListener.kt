/*
 * When the message animation ends, this listener hides the placeholder and starts the adapter's
 * hideAnimation on the card, so the two animations run one after the other.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import android.view.animation.Animation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class MessageHideListener(val holder: ViewHolderDejavu, val adapter: DejavuAdapter) :
    Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // GONE also removes the placeholder from the layout, not just from view.
        holder.binding.placeholder.visibility = View.GONE
        holder.card.startAnimation(adapter.hideAnimation)
    }
}
