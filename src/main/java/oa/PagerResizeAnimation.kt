/*
 * Animation that brings the photo pager from startScale down to normal size while resizing its
 * frame to match.
 */
package oa

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class PagerResizeAnimation(private val startScale: Float, private val fragment: OtherProfileFragment) : Animation() {
	override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
		// Linear from startScale at time 0 to 1 at time 1; startScale 1.5 gives 1.25 halfway.
		val scale = (startScale - (startScale - 1) * interpolatedTime)
		fragment.binding.viewPager.scaleX = scale
		fragment.binding.viewPager.scaleY = scale
		
		val pagerFl =  fragment.binding.pagerFl
		val params = pagerFl.layoutParams as ViewGroup.LayoutParams
		params.width = fragment.pagerWidth()
		// Height is the pager width times scale, so the frame ends square when scale reaches 1.
		params.height = (fragment.pagerWidth() * scale).toInt()
		pagerFl.layoutParams = params
	}
}
