/*
 * Sets the given layout to GONE when the animation it listens to ends, so the layout stays on
 * screen while that animation runs.
 */
package app.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout

class HideOnEndListener(
    private val layout: LinearLayout
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.visibility = View.GONE
    }
}
