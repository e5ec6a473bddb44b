package app.ui.animation

import android.view.View

/** The view whose alpha an [AnimationUpdateListener] of kind 0 animates. */
class AlphaTarget(val view: View)
