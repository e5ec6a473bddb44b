package api

import android.content.SharedPreferences

/** Preferences of the signed-in user (see [getUserPrefs]). */
val userPrefs: SharedPreferences get() = Subscription.forUser

/** Preferences of the app (see [getAppPrefs]). */
val appPrefs: SharedPreferences get() = Subscription.forAll
