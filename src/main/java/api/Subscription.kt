/*
 * Holds the app-wide and per-user shared preferences and keeps subscription state in the per-user
 * "_subscribed_until" value. That value is an expiry in epoch milliseconds, where 0 means none.
 * Writers extend it through applySubscription, which never shortens it, while isSubscribed
 * compares it with the clock and clears it once it has expired.
 */
package api

import dagger.hilt.android.EntryPointAccessors
import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.content.SharedPreferences
import app.core.AppContextHolder
import app.event.SubscriptionEvent
import de.tallator.bibflirt.models.ModelProfile
import kotlin.math.max

public object Subscription {

    val forAll by lazy { AppContextHolder.getApplication().getSharedPreferences("de.tallator.bibflirt_sharedpreferences", Context.MODE_PRIVATE) }
    val forUser by lazy { AppContextHolder.getApplication().getSharedPreferences("de.tallator.bibflirt_sharedpreferences_user", Context.MODE_PRIVATE) }

    /** The per-user and the app-wide preferences under the names the callers use. */
    @JvmStatic fun getUserPrefs(): SharedPreferences = forUser
    @JvmStatic fun getAppPrefs(): SharedPreferences = forAll
    @get:JvmName("userPrefsValue") val userPrefs: SharedPreferences get() = forUser
    @get:JvmName("appPrefsValue") val appPrefs: SharedPreferences get() = forAll

    fun getUserId(): Int {
        // A stored 0 counts as absent and falls back to the profile id from the Hilt entry point
        // ProfileProvider.
        var userId = forAll.getInt("_USERID", 0);
        if (userId == 0) {
            userId = EntryPointAccessors.fromApplication(AppContextHolder.getApplication(), ProfileProvider::class.java).getProfile().id
        }
        return userId
    }

    fun isSubscribed(): Boolean {
        val subscribedUntil = forUser.getLong("_subscribed_until", 0)
        val result = System.currentTimeMillis() <= subscribedUntil
        // An expired nonzero value is reset to 0 and SubscriptionEvent(false) is posted. The event
        // goes out once per expiry, since later calls see 0 and post nothing.
        if (!result && subscribedUntil != 0L) {
            val edit = forUser.edit()
            edit.putLong("_subscribed_until", 0)
            edit.apply()
            EventBus.getDefault().post(SubscriptionEvent(false))
        }
        return result
    }

    fun extendSubscription(millis: Long): Boolean {
        val edit = forUser.edit()
        val applySubscription = applySubscription(edit, millis)
        edit.apply()
        return applySubscription
    }

    /**
     * The argument is multiplied by 1000 and the later expiry wins, so an argument of 5 against a
     * stored 8000 keeps 8000. The caller must apply the editor. The return value says whether the
     * resulting expiry is still in the future.
     */
    fun applySubscription(edit: SharedPreferences.Editor, millis: Long): Boolean {
        val subscribedUntil = max(
            millis * 1000,
            forUser.getLong("_subscribed_until", 0)
        )
        edit.putLong("_subscribed_until", subscribedUntil)
        return System.currentTimeMillis() <= subscribedUntil
    }

    interface ProfileProvider {
        fun getProfile(): ModelProfile
    }
}
