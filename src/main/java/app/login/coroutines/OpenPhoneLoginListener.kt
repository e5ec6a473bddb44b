/*
 * Click handler for the phone sign-in option. It records "phone" as the sign-in medium, logs the
 * onboarding_started and welcome_phonenumber events, and opens PhoneLoginActivity.
 */
package app.login.coroutines

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import kotlinx.coroutines.launch

/**
 * starts phone login activity and logs analytics events
 */
class OpenPhoneLoginListener(val fragment: LoginFragment): (View) -> Unit {
    override fun invoke(it: View) {

        //store sign-in medium
        fragment.lifecycleScope.launch {
            // The save runs in the fragment's lifecycle scope and is not awaited, so the events
            // and the activity start go ahead without waiting for it.
            saveSignInMedium("phone")
        }

        //track analytics events
        Analytics.logEventWithPairs(fragment.activity, "onboarding_started", Pair("medium_name", "phone"))
        Analytics.logEvent(fragment.activity, "welcome_phonenumber", null)

        //start activity
        fragment.startActivity(
            Intent(it.context, PhoneLoginActivity::class.java)
        )
    }
}
