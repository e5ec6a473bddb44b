/*
 * Slides the fragment's background image from an offset of width back to zero while scaling it.
 * For example, with width 100 at interpolatedTime 0.5, the matrix translates by 50 and then scales
 * by scale, so the shift is scaled too.
 */
package app.login

import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.Transformation
import de.tallator.bibflirt.ui.login.LoginFragment

class LoginImageAnimation(private val fragment: LoginFragment, private val width : Float, private val scale: Float): Animation() {

        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            fragment.imageMatrix.setTranslate((1 - interpolatedTime) * width, 0f)
            fragment.imageMatrix.postScale(scale, scale)
            fragment.binding.backgroundImage.imageMatrix = fragment.imageMatrix
        }

}
