/*
 * Animation that shrinks the fragment's content view linearly from full size to 90%.
 */
package oa

import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class ScaleDownAnimation(private val fragment: OtherProfileFragment) : Animation() {
	override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
		// At interpolatedTime 0.5 the scale is 0.95; the Double result is narrowed to Float.
		val x = (1 - (interpolatedTime * 0.1)).toFloat()
		fragment.binding.contentView.scaleX = x
		fragment.binding.contentView.scaleY = x
	}
}
