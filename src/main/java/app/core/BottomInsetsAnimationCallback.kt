/*
 * Moves a button and an optional view along with the keyboard animation by setting their
 * translationY on each frame. onPrepare records the bottoms before the layout change and onStart
 * records them after it, so onPrepare must run first. onStart also picks the direction, and
 * onProgress blends between the two layouts using the keyboard animation's interpolated fraction.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

class BottomInsetsAnimationCallback(private val button: Button, private val view: View?) : WindowInsetsAnimationCompat.Callback(0) {
    private var initialButtonBottom = 0
    private var finalButtonBottom = 0
    private var initialViewBottom = 0
    private var finalViewBottom = 0
    private var translationOffset = 0
    private var movingDown = false

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        initialButtonBottom = button.bottom
        initialViewBottom = view?.bottom ?: 0
        val height = view?.height ?: 0
        val bottomMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val topMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // The view's height plus its top and bottom margins, for example 48 + 8 + 8 = 64; when
        // view is null this is 0.
        translationOffset = height + bottomMargin + topMargin
    }

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: List<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        // Only the keyboard animation moves anything; other inset animations return the insets
        // unchanged.
        val imeAnimation = runningAnimations.firstOrNull { it.typeMask and WindowInsetsCompat.Type.ime() != 0 } ?: return insets
        val fraction = imeAnimation.interpolatedFraction
        val inverseFraction = 1 - fraction
        if (movingDown) {
            // Example with initial bottom 1000, final 700 and offset 64: at fraction 0 the
            // translation is 300, which draws the view at its old place, and at fraction 1 it is
            // 64.
            button.translationY = (initialButtonBottom - finalButtonBottom).toFloat() * inverseFraction + translationOffset * fraction
            view?.translationY = (initialViewBottom - finalViewBottom).toFloat() * inverseFraction + translationOffset * fraction
        } else {
            // Example with initial bottom 700, final 1000 and offset 64: at fraction 0 the
            // translation is -236, and at fraction 1 it is 0, the new layout position.
            button.translationY = (initialButtonBottom - finalButtonBottom + translationOffset).toFloat() * inverseFraction
            view?.translationY = (initialViewBottom - finalViewBottom + translationOffset).toFloat() * inverseFraction
        }
        return insets
    }

    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        finalButtonBottom = button.bottom
        finalViewBottom = view?.bottom ?: 0
        // onStart runs after layout, so bottom is already the new position; a smaller bottom than
        // before sets movingDown.
        movingDown = initialButtonBottom > finalButtonBottom
        return bounds
    }
}
