/*
 * Stores the messaging token locally and registers it with the backend along with device details.
 * saveToken only writes the token into the shared preferences from Pusher.getForAll().
 * registerToken checks three things: that a token is present, that the network is connected, and
 * that the LOGGEDINUSER flag is set in those same preferences. Only when all three hold does it
 * launch an IO coroutine in AppScope that sends the registration request.
 */
package app.push

import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pusher.Locations
import pusher.Pusher
import timber.log.Timber
import app.util.AppScope
import app.util.CrashLogger
import app.util.LocationPermissions
import util.UtilsAndroid
import java.util.Locale

object FirebaseTokenHandler {

    fun saveToken(token: String?) {
        Pusher.getForAll().edit()
            .putString("fcm_token", token)
            .apply()
    }

    fun registerToken(token: String?) {
        Timber.d("sendRegistration")

        // skip collects every reason to stop, so the single return below ends the call for all of
        // them.
        var skip = false
        if (token == null) {
            Timber.w("wtf, no token")
            // Asks for the current token and calls registerToken again once it arrives; this call
            // itself stops below.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { newToken -> registerToken(newToken) }
            skip = true
        }

        if (!UtilsAndroid.isNetworkConnected()) {
            Timber.w("sendRegistration no connection")
            skip = true
        }

        // Without a token, a connection or a logged-in user the token is only set as a key
        if (!Pusher.getForAll().getBoolean("LOGGEDINUSER", false) || skip) {
            CrashLogger.setKey("fc", token)
            return
        }

        AppScope.launch(Dispatchers.IO) {
            val language = Locale.getDefault().language

            val lastLoc = Locations.currentLocation()
            val lat = lastLoc?.latitude
            val lon = lastLoc?.longitude

            Timber.d("sendRegistration 2")
            // token!! holds here because a null token always sets skip and returns above. lat and
            // lon are null when Locations has no current location.
            val response = MyRetrofit.apiService().sendDevicePreferences(
                language,
                token!!,
                lat,
                lon,
                UtilsAndroid.uniqueDeviceId,
                LocationPermissions.deviceNameLazy.value,
                Build.VERSION.RELEASE
            )
            Timber.d("sendRegistration 3")
            val success = response.body()?.success ?: false
            // A missing body counts as failure too. The exception is thrown inside the launched
            // coroutine, not to the caller of registerToken.
            if (!success)
                throw IllegalStateException(response.toString())
        }
    }
}
