/*
 * A touch listener with two behaviours chosen by mode. Mode 0 treats target as a DejavuAdapter
 * view holder and gives its scaledView a short press effect. Any other mode treats target as an
 * OtherProfileFragment and turns vertical drags into a pull-to-zoom of the profile's view pager.
 * In that mode the fragment's lastTouchY carries the previous touch y between events, with 0
 * meaning unset. A scale of 1 corresponds to a pager container as tall as the screen is wide.
 * onTouch always returns false.
 */
package app.zenrenix

import android.view.MotionEvent
import android.view.View
import animation.ResetScaleAnimation
import de.tallator.bibflirt.ui.main.DejavuAdapter
import de.tallator.bibflirt.ui.main.ScaleDownAnimation
import de.tallator.bibflirt.ui.main.ScaleUpAnimation
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import logging.Logger

class ScaleTouchListener(val target: Any, val mode: Int) :
    View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val holder = target as DejavuAdapter.ViewHolderDejavu
                // ignore touches while one of the adapter's animations is still running
                val firstAnimation = holder.adapter.firstAnimation
                // A touch arriving while any of the adapter's three animations has started but not
                // ended is dropped, leaving that animation undisturbed.
                if (firstAnimation != null && firstAnimation.hasStarted() && !firstAnimation.hasEnded()) {
                    return false
                }
                val secondAnimation = holder.adapter.secondAnimation
                if (secondAnimation != null && secondAnimation.hasStarted() && !secondAnimation.hasEnded()) {
                    return false
                }
                val thirdAnimation = holder.adapter.thirdAnimation
                if (thirdAnimation != null && thirdAnimation.hasStarted() && !thirdAnimation.hasEnded()) {
                    return false
                }
                val scaleUp = ScaleUpAnimation(holder)
                scaleUp.duration = 100L
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Scale is reset to 1 first, so the 100 ms scale-down always starts from
                        // full size.
                        holder.scaledView.scaleX = 1.0f
                        holder.scaledView.scaleY = 1.0f
                        val scaleDown = ScaleDownAnimation(holder)
                        scaleDown.duration = 100L
                        holder.scaledView.startAnimation(scaleDown)
                    }
                    // Release, cancel and hover exit all restore the size with the scale-up built
                    // above.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_HOVER_EXIT ->
                        holder.scaledView.startAnimation(scaleUp)
                }
            }
            else -> {
                val fragment = target as OtherProfileFragment
                val y = event.y
                val action = event.action
                if (action == MotionEvent.ACTION_UP) {
                    // On release, a zoomed pager animates back over 200 ms, starting from its
                    // current scaleX.
                    if (fragment.binding.viewPager.scaleY > 1.0f) {
                        val scaleX = fragment.binding.viewPager.scaleX
                        val animation = ResetScaleAnimation(scaleX, fragment)
                        animation.duration = 200L
                        fragment.binding.zoomContainer.startAnimation(animation)
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    val scaleY = fragment.binding.viewPager.scaleY
                    val step = 1.0f / fragment.screenWidth
                    // A value of 0 means there is no previous position, so the first move records
                    // its own y and produces a zero delta.
                    if (fragment.lastTouchY == 0.0f) {
                        fragment.lastTouchY = y
                    }
                    val lastY = fragment.lastTouchY
                    // Zooming in only happens while the fragment's scrollPosition is 0.
                    if (y > lastY && fragment.scrollPosition == 0) {
                        // pulling down zooms in, up to the maximum image height
                        val maxScale = fragment.maxImageHeight.toFloat() / fragment.screenWidth
                        // Each pixel of drag adds 1/screenWidth to the scale; with screenWidth
                        // 1000 and maxImageHeight 1500, a 100 px pull from 1.0 gives 1.1, capped
                        // at 1.5.
                        var scale = (y.toInt() - lastY.toInt()) * step + scaleY
                        if (!(scale >= maxScale)) {
                            maxScale.let { }
                        } else {
                            scale = maxScale
                        }
                        fragment.binding.viewPager.scaleX = scale
                        fragment.binding.viewPager.scaleY = scale
                        // The container height follows the scale, so at 1.1 with screenWidth 1000
                        // it becomes 1100 px.
                        val height = (fragment.screenWidth * scale).toInt()
                        val pagerFl = fragment.binding.pagerFl
                        val layoutParams = pagerFl.layoutParams
                        layoutParams.width = fragment.screenWidth
                        layoutParams.height = height
                        pagerFl.layoutParams = layoutParams
                    } else if (y < lastY && scaleY > 1.0f) {
                        // pulling up zooms out, but never below the original size
                        val scale = Math.max(1.0f, scaleY - (lastY - y) * step)
                        val viewPager = fragment.binding.viewPager
                        viewPager.scaleX = scale
                        viewPager.scaleY = scale
                        val pagerFl = fragment.binding.pagerFl
                        val layoutParams = pagerFl.layoutParams
                        layoutParams.width = fragment.screenWidth
                        layoutParams.height = (fragment.screenWidth * scale).toInt()
                        pagerFl.layoutParams = layoutParams
                    }
                }
                val lastY = fragment.lastTouchY
                // only small vertical moves inside the image area reach the pager
                val isSmallMove =
                    if (y > 0.0f && y < fragment.screenWidth - fragment.binding.scrollView.scrollY) {
                        val delta = lastY - y
                        -20.0f <= delta && delta <= 20.0f
                    } else {
                        false
                    }
                if (isSmallMove) {
                    // Exceptions from the pager's own touch handling are logged instead of being
                    // propagated.
                    try {
                        fragment.binding.viewPager.onTouchEvent(event)
                    } catch (e: Exception) {
                        Logger.tree.exception(e, null)
                    }
                }
                // Stored after every event, so the next delta is measured from this one.
                fragment.lastTouchY = y
            }
        }
        return false
    }
}
