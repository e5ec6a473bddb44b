/*
 * Holds the two SharedPreferences files: one app-wide and one for the current user. Both are
 * opened lazily from the Koin-provided context. Subscription state lives in the user file as an
 * expiry time in milliseconds. isSubscribed clears the expiry once it has passed and announces
 * that on the EventBus. Extending a subscription only ever moves the stored expiry later.
 */
package de.tallator.bibflirt.manager

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.event.SubscriptionEvent
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber
import kotlin.LazyThreadSafetyMode

object Prefs : KoinComponent {

	private val context by lazy(LazyThreadSafetyMode.NONE) { get<Context>() }

	private val forAll by lazy {
		context.getSharedPreferences(("de.tallator.bibflirt_sharedpreferences"), 0)
	}

	/**
	 * If opening through the injected context throws, the same file is opened through the
	 * Application instead.
	 */
	private val forUser by lazy {
		try {
			context.getSharedPreferences(("de.tallator.bibflirt_sharedpreferences_user"), 0)
		} catch (e: Exception) {
			Timber.e(e)
			get<Application>().getSharedPreferences(("de.tallator.bibflirt_sharedpreferences_user"), 0)
		}
	}

	fun getSharedPrefs(): SharedPreferences {
		return forAll
	}

	fun getUserPrefs(): SharedPreferences {
		return forUser
	}

	/** The app-wide preferences (see [getSharedPrefs]). */
	@get:JvmName("sharedPrefsValue")
	val sharedPrefs: SharedPreferences get() = forAll

	/** The per-user preferences (see [getUserPrefs]). */
	@get:JvmName("userPrefsValue")
	val userPrefs: SharedPreferences get() = forUser

	val userId: Int
		get() = getSharedPrefs().getInt("_USERID", 0)

	val isSubscribed: Boolean
		get() {
			val until: Long = getUserPrefs().getLong("_subscribed_until", 0)
			val now = System.currentTimeMillis()
			// The expiry time itself still counts as subscribed.
			if (now <= until) return true

			// A stored expiry is reset to 0 the first time it is seen as passed. Later reads see 0
			// and skip this block, so the false event is posted only once per expiry.
			if (until != 0L) {
				getUserPrefs().edit {
					putLong("_subscribed_until", 0L)
				}
				EventBus.getDefault().post(SubscriptionEvent(false))
			}
			return false
		}

	fun extendSubscription(until: Long): Boolean {
		val prefs: SharedPreferences = getUserPrefs()
		val editor = prefs.edit()
		val result = updateSubscriptionUntil(editor, until)
		editor.apply()
		return result
	}

	/**
	 * The argument is in seconds and the stored value is in milliseconds. The larger of the two is
	 * kept: with 5000 ms stored and untilSeconds = 3, 3000 ms loses and 5000 stays. The value is
	 * read from the committed prefs but written to the caller's editor, so nothing persists until
	 * the caller applies or commits it.
	 */
	fun updateSubscriptionUntil(editor: SharedPreferences.Editor, untilSeconds: Long): Boolean {
		val untilInternal = maxOf(untilSeconds * 1000, getUserPrefs().getLong("_subscribed_until", 0))
		editor.putLong("_subscribed_until", untilInternal)
		return System.currentTimeMillis() <= untilInternal
	}
}
