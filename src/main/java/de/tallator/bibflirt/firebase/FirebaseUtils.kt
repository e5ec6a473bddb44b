/*
 * Registers this device's push token with the backend, and keeps a copy of the token in the shared
 * preferences. sendRegistration checks its preconditions on the calling thread, then does the
 * network work on a background coroutine. That coroutine reads the last known location, posts
 * language, token, coordinates and device details, and treats a missing or unsuccessful reply as
 * an exception.
 */
@file:JvmName("FirebaseUtils")

package de.tallator.bibflirt.firebase

import android.os.Build
import androidx.core.content.edit
import app.core.common.account.Session
import app.core.common.coroutines.CoroutineContexts
import app.core.common.tracking.Tracker
import com.google.firebase.iid.FirebaseInstanceId
import de.tallator.bibflirt.manager.Locations
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.Utils
import de.tallator.bibflirt.utils.UtilsAndroid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Locale

fun saveFcmToken(token: String) {
	Prefs.getSharedPrefs().edit {
		putString("fcm_token", token)
	}
}

/**
 * Every precondition is checked before returning, so each failing one is logged. A single tracking
 * event then covers all of them.
 */
fun sendRegistration(preToken: String?) {
	Timber.d("sendRegistration")

	val token = preToken

	var excuse = false
	if (token == null) {
		Timber.w("wtf, no token")
		// With no token, this only asks Firebase for the instance id and discards the result. The
		// registration is still abandoned below.
		FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { Utils.ignore() }
		excuse = true
	}
	if (!UtilsAndroid.isOnline()) {
		Timber.w("sendRegistration no connection")
		excuse = true
	}
	if (!Session.isLoggedIn()) {
		Timber.w("sendRegistration not logged in")
		excuse = true
	}

	if (excuse) {
		Tracker.track("fc", token)
		return
	}

	// Failures inside the coroutine, including the exception thrown below, go to the shared
	// exception handler. They never reach the caller, which has already returned.
	GlobalScope.launch(CoroutineContexts.exceptionHandler + Dispatchers.IO) {
		val locale = Locale.getDefault()
		val langCode = locale.language
		val whereLocation = Locations.fetchLastLocation()
		Timber.d("sendRegistration 2")

		// The non-null assertion on token holds because a null token set excuse and returned
		// above. Latitude and longitude are sent as null when no location is known.
		val result = MyRetrofit.getApi().registerFcm(langCode, token!!, whereLocation?.latitude, whereLocation?.longitude, UtilsAndroid.getUniqueDeviceId(), Utils.getDeviceModel().value, Build.VERSION.RELEASE)
		Timber.d("sendRegistration 3")
		val r = result.body()
		if (r == null || !r.success) {
			throw Exception(result.toString())
		}
	}
}
