/*
 * Facebook button tap: records the medium and analytics, disables the button, then asks the
 * fragment's listener to start login.
 */
package de.tallator.bibflirt.ui.login

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.login.coroutines.saveSignInMedium
import kotlinx.coroutines.launch

class FacebookLoginClick(val fragment: LoginFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        fragment.run {
            // Launched without waiting, so onLoginRequested may run before the medium is saved.
            lifecycleScope.launch { saveSignInMedium("facebook") }
            Analytics.logEventWithPairs(activity, "onboarding_started", "medium_name" to "facebook")
            Analytics.logEvent(activity, "welcome_facebook", null)
            binding.facebookBtn.isEnabled = false
            listener!!.onLoginRequested()
        }
    }
}
