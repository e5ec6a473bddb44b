/*
 * Shrinks the left icon to 0.7 of its size and fades it out during the second half of the
 * animation.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ShrinkAndFadeAnimation(val holder: ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val scale = 1 - interpolatedTime * .3f
        holder.binding.leftIcon.scaleX = scale
        holder.binding.leftIcon.scaleY = scale
        // Before halfway this code leaves alpha unchanged; after it, time 0.75 gives alpha 0.5.
        if (interpolatedTime >= .5f)
            holder.binding.leftIcon.alpha = 2 * (1 - interpolatedTime)
    }
}
