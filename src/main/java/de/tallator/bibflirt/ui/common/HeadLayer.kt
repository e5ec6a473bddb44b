/*
 * A card that slides out of view on hide() and registers a HeadLayerObserver with its activity's
 * lifecycle as soon as it is constructed. Other code can post hideRunnable to hide the card later,
 * and the observer removes any pending hideRunnable when the activity is destroyed. The two
 * animations are loaded once and reused on every call.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import de.tallator.bibflirt.R
import app.core.findActivity

class HeadLayer(
        context: Context,
        attrs: AttributeSet?
) : CardView(context, attrs, R.attr.cardViewStyle) {

    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var parentView: ViewGroup

    private val slideUpAnimation: Animation
    val slideDownAnimation: Animation

    init {
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down)

        (context.findActivity() as LifecycleOwner).lifecycle.addObserver(HeadLayerObserver(this))
    }

    fun hide() {
        // The card stays VISIBLE while the animation runs, so a second call before it ends sets
        // the listener again and restarts the slide.
        if (visibility == View.VISIBLE) {
            slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    this@HeadLayer.onAnimationEnd()
                    // GONE is set only after the slide has finished, so the card stays on screen
                    // for the whole animation.
                    this@HeadLayer.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })

            startAnimation(slideUpAnimation)
        }
    }

    internal val hideRunnable = Runnable { hide() }
}
