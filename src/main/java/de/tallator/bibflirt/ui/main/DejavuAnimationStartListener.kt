/*
 * When its animation starts, this listener collapses the message text to zero width and shows it
 * with the dejavu message string. It then stores the string's measured pixel width in
 * adapter.messageWidth.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

class DejavuAnimationStartListener(val holder: ViewHolderDejavu, val adapter: DejavuAdapter) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        val pW = holder.binding.messageText.layoutParams as LinearLayout.LayoutParams
        pW.width = 0
        holder.binding.messageText.visibility = View.VISIBLE
        val s = adapter.activity.resources.getString(R.string.hyperlocal_dejavu_message)
        holder.binding.messageText.text = s
        // MessageWidthAnimation reads this value as the target width it grows the message text
        // toward, so it must be set before that animation runs.
        adapter.messageWidth = holder.binding.messageText.paint.measureText(s).toInt()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }
}
