/*
 * Shows the given layout when an animator starts and sets it to GONE when the animator ends, so
 * the layout takes no space once the animation finishes.
 */
package app.chat.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

internal class AnimationEndListener(private val layout: LinearLayout) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        layout.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animator) {
        layout.visibility = View.VISIBLE
    }

}
