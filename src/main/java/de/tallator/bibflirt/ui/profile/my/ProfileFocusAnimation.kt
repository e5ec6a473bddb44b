/*
 * Supplies the profile focus animation as a shared no-argument function; each invoke call loads a
 * new Animation from the anim resource using the app-wide context.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import de.tallator.bibflirt.R
import kotlin.jvm.internal.Lambda
import app.util.AppContext

class ProfileFocusAnimation : Lambda<Animation>(0), Function0<Animation> {
    companion object {
        @JvmField
        val INSTANCE: ProfileFocusAnimation = ProfileFocusAnimation()
    }

    override fun invoke(): Animation {
        return AnimationUtils.loadAnimation(AppContext.appContext(), R.anim.animation_profile_focus)
    }
}
