/*
 * Loads the user's profile after a phone login, sending the last known location with the request
 * if there is one and starting a background location send. On the first login it clears
 * first_login, may set payment_after_registration, and logs the registration events. It then
 * applies the config, stores the profile, sets the analytics user and moves to the next activity.
 */
package login.phone

import android.widget.Toast
import app.analytics.AnalyticsDispatcher
import androidx.core.content.edit
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import jc.m0_2
import kotlinx.coroutines.CancellationException
import pusher.AppConfig
import pusher.ConfigHandler
import pusher.Locations
import timber.log.Timber
import tracking.async.SendLocationsCoroutine
import toast.ToastUtils
import app.util.AppScope
import app.util.ProfileHolder

suspend fun fetchProfileData(activity: PhoneLoginActivity) {
    var lat: Double? = null
    var lng: Double? = null
    // With no last location, lat and lng stay null and getProfileAt receives nulls.
    val loc = Locations.lastLocation()
    if (loc != null) {
        Timber.d("job SendLocationsTask.execute0")
        Timber.d("job SendLocationsTask.execute1")
        // sends the locations in the background on the app-wide scope
        b2.a_2.C(AppScope, m0_2.d, null, SendLocationsCoroutine(null), 2, null)
        lat = loc.latitude
        lng = loc.longitude
    }
    try {
        val profile = MyRetrofit.apiService().getProfileAt(lat, lng)
        var firstLogin = false
        with(AppConfig.forAll) {
            // A missing key defaults to true, so it counts as a first login. The flag is set to
            // false in the same edit, so later calls skip this block.
            if (getBoolean("first_login", true)) {
                firstLogin = true
                edit {
                    putBoolean("first_login", false)
                    if (activity.config.payment_screen_strategies.any { x -> x.name == "after_registration" }) {
                        putBoolean("payment_after_registration", true)
                    }
                }
                wa.c_2.g(activity.applicationContext).z("registration")
                AnalyticsDispatcher.logEvent(activity, "first_login", null)
                AnalyticsDispatcher.logEvent(activity, "sign_up", null)
            }
        }
        activity.apply {
            ConfigHandler.onConfig(this, config)
            ProfileHolder.saveProfile(profile)
            AnalyticsDispatcher.setUserId(profile.id.toString())
            AnalyticsDispatcher.logEventWithParams(
                this, "user",
                Pair("id", profile.id)
            )
            DiscoveryPrefs.applyInterestedIn(profile)
            // Runs only after the profile is saved and the analytics user is set; firstLogin
            // passes on whether this was the first login.
            finish()
            startNextActivity(profile.confirmed, firstLogin)
        }
    } catch (e: Exception) {
        // Coroutine cancellation is rethrown so it reaches the caller rather than ending in a
        // toast.
        if (e is CancellationException) throw e
        // Any other failure here, including the profile request, is logged and shown in a toast.
        // The activity is not finished and no next activity starts.
        Timber.e(e)
        ToastUtils.make(e.localizedMessage, Toast.LENGTH_LONG).show()
    }
}
