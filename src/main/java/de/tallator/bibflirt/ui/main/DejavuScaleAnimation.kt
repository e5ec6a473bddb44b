/*
 * Zooms the dejavu image from 1x to 5x over the animation and fades it out during the second half.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation

class DejavuScaleAnimation(private val viewHolder: DejavuAdapter.ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // 1 bis 5
        val imageInterpolation = interpolatedTime * 4f + 1f
        viewHolder.binding.dejavuImage.scaleX = imageInterpolation
        viewHolder.binding.dejavuImage.scaleY = imageInterpolation

        if (interpolatedTime >= .5f) {
            val startAlpha = 1f
            // .5 bis 1
            // Umwandlung auf 0 bis 1
            val alphaInterpolation = (interpolatedTime - .5f) * 2f
            // umwandeln in 1 bis 0
            val alphaFinal = startAlpha - alphaInterpolation
            // Progress 0.75 gives alpha 0.5; before 0.5 the alpha is left as it was.
            viewHolder.binding.dejavuImage.alpha = alphaFinal
        }
    }
}
