/*
 * Animation that grows the fragment's content view linearly from 90% back to full size, the
 * reverse of ScaleDownAnimation.
 */
package oa

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class ScaleUpAnimation(private val fragment: OtherProfileFragment) : Animation() {
	override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
		// Halfway, 0.9 + 0.05 gives 0.95; at time 1 the scale is back at 1.
		val x = 0.9f + interpolatedTime / 10
		fragment.binding.contentView.scaleX = x
		fragment.binding.contentView.scaleY = x
	}
}
