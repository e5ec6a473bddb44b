/*
 * Scales the dejavu card from nothing up to 84% of its size while fading it from transparent to
 * opaque, both linear in progress.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation

class DejavuFadeAnimation(private val viewHolder: DejavuAdapter.ViewHolderDejavu) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // 0 bis 1
        viewHolder.binding.dejavuCard.scaleX = 0.84f * interpolatedTime
        viewHolder.binding.dejavuCard.scaleY = 0.84f * interpolatedTime

        viewHolder.binding.dejavuCard.alpha = interpolatedTime
    }
}
