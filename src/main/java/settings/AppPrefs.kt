package settings

import android.content.SharedPreferences
import api.Subscription

/** The signed-in user's preferences (session counters, first-like flag, stream paging marks). */
object AppPrefs {
    fun get(): SharedPreferences = Subscription.forUser

    /** The same preferences (the headless stream loader's name). */
    fun preferences(): SharedPreferences = get()

    /** Whether the user pays for the subscription (no ads). */
    fun isSubscribed(): Boolean = Subscription.isSubscribed()

}
