/*
 * Logs an analytics event, disables the Facebook button so it cannot be tapped again, and passes
 * the login to the fragment's listener.
 */
package app.login

import android.view.View
import app.analytics.AnalyticsDispatcher
import de.tallator.bibflirt.ui.login.LoginFragment

class FacebookLoginClickListener(private val fragment: LoginFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        AnalyticsDispatcher.logEvent(fragment.activity, "welcome_facebook", null)
        fragment.binding.facebookBtn.isEnabled = false
        fragment.listener!!.onLoginRequested()
    }

}
