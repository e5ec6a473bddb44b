package app.login.coroutines

import app.analytics2.Analytics
import app.core.PreferencesStore
import de.tallator.bibflirt.ui.login.LoginActivity
import kotlinx.coroutines.flow.first

/**
 * function for sending the "onboarding_started" analytics event
 * onboarding_type is "sign_up" for a just registered user, else "sign_in"
 * medium_name is the stored sign-in medium
*/
suspend fun sendFirstLoginEvents(loginActivity: LoginActivity) {

    val onboardingType = if (loginActivity.profile.justRegistered) "sign_up" else "sign_in"
    // Suspends until the preferences flow emits, then reads the stored sign-in medium from that
    // first snapshot.
    val mediumName = PreferencesStore.forAll.data.first()[PreferencesStore.signInMedium]
    Analytics.logEventWithPairs(
        loginActivity,
        "onboarding_started",
        Pair("onboarding_type", onboardingType),
        Pair("medium_name", mediumName),
    )

}
