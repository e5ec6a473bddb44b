package settings

import android.content.SharedPreferences
import api.Subscription

/** The signed-in user's preferences (session counters, first-like flag, stream paging marks). */
object AppPrefs {
    fun get(): SharedPreferences = Subscription.forUser
}
