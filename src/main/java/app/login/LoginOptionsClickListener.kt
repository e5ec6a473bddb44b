/*
 * When Locations reports that account kit is available for the fragment config, the login-options
 * button works in two steps: the first tap fades in the hidden phone button, and later taps open
 * LoginOtherActivity. Without that availability, every tap opens LoginOtherActivity directly.
 */
package app.login

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsDispatcher
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.login.LoginOtherActivity
import pusher.Locations
import android.view.ViewGroup
import androidx.transition.TransitionManager

class LoginOptionsClickListener(private val fragment: LoginFragment) : (View) -> Unit {
    override fun invoke(view: View) {

        if (Locations.instance.isAccountKitAvailable(fragment.config)) {
            if (fragment.binding.phoneLoginBtn.visibility != View.VISIBLE) {
                // Alpha is set to 0 before the view is made visible, so it fades in from invisible
                // instead of appearing all at once.
                fragment.binding.phoneLoginBtn.alpha = 0f
                fragment.binding.phoneLoginBtn.animate().alpha(1f)
                fragment.binding.phoneLoginBtn.visibility = View.VISIBLE
                TransitionManager.beginDelayedTransition(fragment.binding.root as ViewGroup, null)
            } else {
                AnalyticsDispatcher.logEvent(fragment.activity, "welcome_others", null)
                fragment.activity!!.startActivity(Intent(view.context, LoginOtherActivity::class.java))
            }
        } else {
            AnalyticsDispatcher.logEvent(fragment.activity, "welcome_others", null)
            fragment.activity!!.startActivity(Intent(view.context, LoginOtherActivity::class.java))
        }
    }

}
