/*
 * Applies each animated value as the layout's height in pixels. The animator must produce Int
 * values, and reassigning layoutParams makes the layout request a new measure.
 */
package app.chat.adapter

import android.animation.ValueAnimator
import android.widget.LinearLayout

internal class HeightUpdateListener(private val layout: LinearLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val params = layout.layoutParams
        params.height = valueAnimator.animatedValue as Int
        layout.layoutParams = params
    }

}
