package app.transition

import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionManager

/*
 * Written for the build: the map zoom screen animates its layout changes through this helper,
 * which the first commit lacks.
 */
object ViewHelper {
    /** Animates the next layout changes under [root] ([transition] null: the default one). */
    fun animate(root: ViewGroup, transition: Transition?) {
        TransitionManager.beginDelayedTransition(root, transition)
    }
}
