package account

import android.content.SharedPreferences
import api.Subscription

/** The signed-in user's account state as the main screen reads it. */
object UserAccount {
    /** True while the user has an active Boost subscription. */
    fun hasBoost(): Boolean = Subscription.isSubscribed()

    /** Preferences of the signed-in user (cleared on logout). */
    fun userPrefs(): SharedPreferences = Subscription.forUser

    /** Preferences of the app, kept across logins. */
    fun appPrefs(): SharedPreferences = Subscription.forAll
}
