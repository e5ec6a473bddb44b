/*
 * Shrinks the card evenly from full size to 0.9, which is the size ScaleUpAnimation starts from.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class ScaleDownAnimation(val holder: ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // E.g. time 0.5 gives scale 0.95.
        val scale = 1F - (interpolatedTime * .1F)
        holder.card.scaleX = scale
        holder.card.scaleY = scale
    }
}
