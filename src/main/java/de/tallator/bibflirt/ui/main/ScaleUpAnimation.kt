/*
 * Grows the card evenly from 0.9 back to full size, reversing the end state of ScaleDownAnimation.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ScaleUpAnimation(val holder: ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // E.g. time 0.5 gives scale 0.95.
        val scale = .9F + (interpolatedTime * .1F)
        holder.card.scaleX = scale
        holder.card.scaleY = scale
    }
}
