package app.ui.animation

import android.animation.ValueAnimator
import android.widget.LinearLayout

/**
 * Erstellt einen [AnimatorUpdateListener], der eine bestimmte Art von Animation für das angegebene Objekt ausführt.
 *
 * @param target Das anzuimierende Objekt.
 * @param kind Das Animationsverhalten, 0 für Transparenz und 1 für Höhe.
 */
class AnimationUpdateListener(
    val target: Any,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        // Only 0 selects alpha; any other kind is treated as height and needs a LinearLayout
        // target with Int animated values.
        when (kind) {
            // Alpha
            0 -> {
                target as AlphaTarget
                target.view.alpha = va.animatedValue as Float
            }

            // Höhe
            else -> {
                target as LinearLayout
                val frameValue = va.animatedValue as Int
                val params = target.layoutParams
                params.height = frameValue
                // Reassigning layoutParams is what requests a new layout; changing height alone
                // would not.
                target.layoutParams = params
            }
        }
    }
}
