/*
 * At the start of its animation, this listener collapses the message text to zero width and makes
 * it visible with the dejavu message string. It stores the text's measured pixel width in
 * adapter.pendingPosition, which DejavuExpandAnimation reads as its target width.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import de.tallator.bibflirt.R

class DejavuMessageAnimationListener(private val viewHolder: DejavuAdapter.ViewHolderDejavu, private val adapter: DejavuAdapter) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        val layoutParams = viewHolder.binding.messageText.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = 0

        // animate revealing text with text shown
        viewHolder.binding.messageText.visibility = View.VISIBLE
        val text = adapter.activity.resources.getString(R.string.hyperlocal_dejavu_message)
        viewHolder.binding.messageText.text = text

        // set target width, depending on text length
        val paint = viewHolder.binding.messageText.paint
        // Measured with the view's own paint, so the target width matches the rendered text.
        adapter.pendingPosition = paint.measureText(text).toInt()
    }

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
