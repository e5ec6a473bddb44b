/*
 * Slides the card from startX to x 0 and changes its layout width linearly from startWidth by
 * widthDelta, requesting a layout on each frame.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class LinearWidthAnimation(
    val holder: ViewHolderDejavu,
    val startX: Float,
    val startWidth: Int,
    val widthDelta: Int
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val params = holder.card.layoutParams
        val card = holder.card
        card.x = startX - startX * interpolatedTime
        // E.g. startWidth 300 and widthDelta 200 at time 0.5 give width 400, and the card's x is
        // half of startX.
        params.width = (startWidth + widthDelta * interpolatedTime).toInt()
        holder.card.requestLayout()
    }

    /**
     * Returning true tells the animation framework that this animation changes the view's bounds.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }
}
