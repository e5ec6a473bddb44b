/*
 * Logs one "onboarding_started" event, marked "sign_up" or "sign_in" from the profile's
 * just-registered flag, with the sign-in medium read from the preferences store.
 */
package app.listeners2

import app.analytics2.Analytics
import app.core.PreferencesStore
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import kotlinx.coroutines.flow.first

class SendFirstLoginEventsJob(private val activity: PhoneLoginActivity) {
    suspend fun run() {
        val onboardingType = if (activity.profile.justRegistered) "sign_up" else "sign_in"

        // Get the medium name from prefs
        val mediumName = PreferencesStore.forAll.data.first()[PreferencesStore.signInMedium]

        // The medium name is null when no medium was stored.
        Analytics.logEvent(
            activity,
            "onboarding_started",
            "onboarding_type" to onboardingType,
            "medium_name" to mediumName
        )
    }
}
