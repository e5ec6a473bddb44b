/*
 * Loads the profile focus animation against the application context, and AnimationUtils builds a
 * new Animation instance on every call, so callers never share one.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.core.AppContextHolder
import de.tallator.bibflirt.R

internal object FocusAnimationLoader : () -> Animation{

    override fun invoke(): Animation {
        return AnimationUtils.loadAnimation(
            AppContextHolder.application,
            R.anim.animation_profile_focus
        )
    }
}
