/*
 * Gives lazy access to two private SharedPreferences files, one app-wide and one per user, and
 * keeps the subscription end time in the per-user file. getUserId reads the app-wide file and uses
 * the profile from the ProfileSource entry point when the stored value is 0. isSubscribed compares
 * the stored end time with the clock and clears it once it has passed. putSubscribedUntil only
 * ever moves the end time forward, and extendSubscription wraps it in its own editor.
 */
package pusher

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import de.tallator.bibflirt.models.ModelProfile
import app.event.SubscriptionEvent
import dagger.hilt.android.EntryPointAccessors
import kotlin.math.max
import org.greenrobot.eventbus.EventBus
import app.util.AppContext

object AppConfig {
    /**
     * Each file is opened on first access, so AppContext must already be usable by then.
     */
    private val forAll = lazy {
        AppContext.getAppContext().getSharedPreferences("de.tallator.bibflirt_sharedpreferences", Context.MODE_PRIVATE)
    }

    private val forUser = lazy {
        AppContext.getAppContext().getSharedPreferences("de.tallator.bibflirt_sharedpreferences_user", Context.MODE_PRIVATE)
    }

    fun getForAll(): SharedPreferences {
        return forAll.value
    }

    fun getForUser(): SharedPreferences {
        return forUser.value
    }

    /** The per-user and the app-wide preferences under the names the callers use. */
    fun prefs(): SharedPreferences = forUser.value
    fun userPrefs(): SharedPreferences = forUser.value
    fun appPrefs(): SharedPreferences = forAll.value

    /**
     * UserID of logged in user
     */
    fun getUserId() = getForAll().getInt("_USERID", 0).let { userId ->
        if (userId == 0) {
            // A stored 0 means no id is saved here; the profile's id is returned instead and is
            // not written back.
            EntryPointAccessors.fromApplication(AppContext.getAppContext(), ProfileSource::class.java).getProfile().id
        } else {
            userId
        }
    }

    fun isSubscribed(): Boolean {
        val getSubscribedUntil = getForUser().getLong("_subscribed_until", 0)
        val isCurrentlySubscribed = System.currentTimeMillis() <= getSubscribedUntil
        // Only a stored end time that has expired triggers the reset and the
        // SubscriptionEvent(false). Later calls then read 0, so the event is posted once per
        // expiry.
        if (!isCurrentlySubscribed && getSubscribedUntil != 0L) {
            getForUser().edit {
                putLong("_subscribed_until", 0L)
            }
            EventBus.getDefault().post(SubscriptionEvent(false))
        }
        return isCurrentlySubscribed
    }

    fun extendSubscription(until: Long): Boolean {
        val editor = getForUser().edit()
        val subscribed = putSubscribedUntil(editor, until)
        // apply writes to disk asynchronously, but reads made afterwards already see the new
        // value.
        editor.apply()
        return subscribed
    }

    fun putSubscribedUntil(editor: SharedPreferences.Editor, until: Long): Boolean {
        // until is in seconds and the stored value is in milliseconds. For example, a stored
        // 2_000_000_000_000 and an until of 1_900_000_000 give 1_900_000_000_000, so max keeps the
        // stored value and a shorter term never cuts an existing one.
        val subscribedUntil = max(until * 1000, getForUser().getLong("_subscribed_until", 0))
        editor.putLong("_subscribed_until", subscribedUntil)

        // Reports on the merged value, even before the caller applies the editor.
        return System.currentTimeMillis() <= subscribedUntil
    }

    interface ProfileSource {
        fun getProfile(): ModelProfile
    }
}
