/*
 * Animation that scales holder.directMsgButton linearly from 1.0 down to 0.9 on both axes. For
 * example, interpolated time 0.5 gives 0.95.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation

class DejavuShrinkAnimation(
        private val holder: DejavuAdapter.ViewHolderDejavu
): Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        val scale = 1f - (0.1f * interpolatedTime)

        holder.directMsgButton.scaleX = scale
        holder.directMsgButton.scaleY = scale

    }

}
