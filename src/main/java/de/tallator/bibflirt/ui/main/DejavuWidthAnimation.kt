/*
 * Moves the direct-message button from startX to x 0 while its width changes linearly from
 * startWidth by widthDelta.
 */
package de.tallator.bibflirt.ui.main

import android.view.animation.Animation
import android.view.animation.Transformation

class DejavuWidthAnimation(private val viewHolder: DejavuAdapter.ViewHolderDejavu, private val startX: Float, private val startWidth: Int, private val widthDelta: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val p = viewHolder.directMsgButton.layoutParams
        // With startX 100, progress 0.25 gives x 75.
        viewHolder.directMsgButton.x = startX - startX * interpolatedTime
        p.width = (startWidth + widthDelta * interpolatedTime).toInt()
        viewHolder.directMsgButton.requestLayout()
    }

    /**
     * Tells the framework that this animation changes layout bounds.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }
}
