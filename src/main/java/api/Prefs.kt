package api

import android.content.SharedPreferences

/** Preferences of the signed-in user (de.tallator.bibflirt_sharedpreferences_user, cleared on logout). */
fun getUserPrefs(): SharedPreferences = Subscription.forUser

/** Preferences of the app, kept across logins (de.tallator.bibflirt_sharedpreferences). */
fun getAppPrefs(): SharedPreferences = Subscription.forAll
