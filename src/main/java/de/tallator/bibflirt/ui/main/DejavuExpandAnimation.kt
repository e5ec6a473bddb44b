/*
 * Grows the message text from zero width to adapter.pendingPosition, the measured text width
 * stored by DejavuMessageAnimationListener. It fades the text in only during the last fifth of the
 * animation.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout

class DejavuExpandAnimation(private val viewHolder: DejavuAdapter.ViewHolderDejavu, private val adapter: DejavuAdapter) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val layoutParams = viewHolder.binding.messageText.layoutParams as LinearLayout.LayoutParams
        // Width grows linearly: with pendingPosition 300, progress 0.5 gives width 150.
        layoutParams.width = (adapter.pendingPosition * interpolatedTime).toInt()
        viewHolder.binding.messageText.requestLayout()

        // Fade in text when animation is at 80%
        if (interpolatedTime >= .8f) {
            // Maps progress 0.8..1 onto alpha 0..1, so 0.9 gives alpha 0.5.
            viewHolder.binding.messageText.alpha = (interpolatedTime - .8f) * 5f
        }
    }
}
