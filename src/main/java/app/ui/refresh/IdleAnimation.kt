/*
 * Animation whose per-frame step does nothing, so running it changes no view.
 */
package app.ui.refresh

import android.view.animation.Animation
import android.view.animation.Transformation

class IdleAnimation : Animation() {
    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {}
}
