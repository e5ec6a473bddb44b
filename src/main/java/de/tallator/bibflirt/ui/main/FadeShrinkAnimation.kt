/*
 * Animation that shrinks binding.animatedView from scale 1.0 to 0.7 and fades it out during the
 * second half.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation

class FadeShrinkAnimation(
        private val holder: DejavuAdapter.ViewHolderDejavu
): Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        val scale = 1f - (0.3f * interpolatedTime)

        holder.binding.animatedView.scaleX = scale
        holder.binding.animatedView.scaleY = scale

        // Alpha is 1 at time 0.5, 0.5 at 0.75 and 0 at 1.
        if (interpolatedTime >= 0.5f) {
            holder.binding.animatedView.alpha = 2 * (1 - interpolatedTime)
        }

    }

}
