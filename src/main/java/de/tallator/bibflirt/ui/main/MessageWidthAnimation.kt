/*
 * Grows the message text from zero width to adapter.messageWidth, the value
 * DejavuAnimationStartListener measures, and fades the text in over the last fifth of the
 * animation.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class MessageWidthAnimation(val holder: ViewHolderDejavu, val adapter: DejavuAdapter) :
    Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        val pW = holder.binding.messageText.layoutParams as LinearLayout.LayoutParams
        pW.width = (adapter.messageWidth * interpolatedTime).toInt()
        holder.binding.messageText.requestLayout()

        if (interpolatedTime >= .8)
            // Maps times 0.8 to 1.0 onto alpha 0 to 1, e.g. time 0.9 gives alpha 0.5.
            holder.binding.messageText.alpha = (interpolatedTime - .8f) * 5
    }
}
