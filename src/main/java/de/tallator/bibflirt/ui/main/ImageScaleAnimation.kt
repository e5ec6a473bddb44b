/*
 * Grows the image from zero to 0.84 of its size while fading it in from fully transparent to fully
 * opaque.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ImageScaleAnimation(val holder: ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        val image = holder.binding.image

        // E.g. time 0.5 gives scale 0.42 and alpha 0.5.
        val scale = .84f * interpolatedTime
        image.scaleX = scale
        image.scaleY = scale
        image.alpha = interpolatedTime
    }
}
