/*
 * Scales the right icon from its normal size up to five times that size, and fades it out during
 * the second half of the animation.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ExpandAndFadeAnimation(val holder: ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        val scale = 4 * interpolatedTime + 1F
        holder.binding.rightIcon.scaleX = scale
        holder.binding.rightIcon.scaleY = scale
        // Alpha runs from 1 at halfway to 0 at the end, e.g. time 0.75 gives alpha 0.5.
        if (interpolatedTime >= .5f)
            holder.binding.rightIcon.alpha = 2 * (1 - interpolatedTime)
    }
}
