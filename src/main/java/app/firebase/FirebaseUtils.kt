/*
 * Stores the messaging token in preferences and registers it with the backend. Registration stops
 * early on a null token, no network or no logged-in user, and records the token as a crash-report
 * key when it does. Otherwise it runs on the IO dispatcher and throws unless the response reports
 * success.
 */
package app.firebase

import android.os.Build
import api.getAppPrefs
import api.Locations
import app.core.PriceFormatter
import app.core.AppScope
import app.core.AppUtils
import app.core.CrashlyticsLogger
import com.google.firebase.messaging.FirebaseMessaging
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import timber.log.Timber

object FirebaseUtils {

    fun saveToken(token: String) {
        getAppPrefs().edit().putString("fcm_token", token).apply()
    }

    fun sendRegistration(token: String?) {

        Timber.d("sendRegistration")

        var someIssues = false
        if (token == null) {
            Timber.w("wtf, no token")
            // Fetches the token asynchronously; the success callback saves it and calls this
            // method again with a non-null token.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(TaskSuccessListener(TokenSaveCallback))
            someIssues = true
        }
        if (!PriceFormatter.instance.isNetworkConnected()) {
            Timber.w("sendRegistration no connection")
            someIssues = true
        }
        // The missing-token and missing-network cases also end here, so the token!! below only
        // runs when token is non-null.
        if (!getAppPrefs().getBoolean("LOGGEDINUSER", false) || someIssues) {
            CrashlyticsLogger.setKey("fc", token)
            return
        }

        AppScope.scope.launch(context = Dispatchers.IO) {
            val locale: String = Locale.getDefault().language
            // Location may be null, in which case latitude and longitude are sent as null.
            val location = Locations.getCurrentLocation()
            val latitude: Double? = location?.latitude
            val longitude: Double? = location?.longitude

            Timber.d("sendRegistration 2")
            val r1 = MyRetrofit.getApi().getPreferences(
                locale = locale,
                regId = token!!,
                latitude = latitude,
                longitude = longitude,
                uniqueDeviceId = PriceFormatter.getDeviceId(),
                deviceModel = AppUtils.deviceNameLazy.value,
                osVersion = Build.VERSION.RELEASE
            )
            Timber.d("sendRegistration 3")
            if (r1.body()?.success == true) return@launch
            throw IllegalStateException(r1.toString())
        }
    }
}
