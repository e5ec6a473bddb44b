/*
 * An animation listener that hides the fragment's overlay once the animation ends, and ignores
 * start and repeat events.
 */
package app.zenrenix

import android.view.View
import android.view.animation.Animation
import de.tallator.bibflirt.ui.main.DejavuFragment

class HideAfterAnimationListener(val fragment: DejavuFragment) :
    Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // GONE rather than INVISIBLE also removes the overlay from layout.
        fragment.binding.overlay.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}


}
