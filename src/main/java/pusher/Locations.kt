/*
 * Supplies a country code and the device location. The country code is computed once per process,
 * and upper-cased text from the SIM, the network or the default locale is used in that order.
 * getCurrentLocation asks the fused provider for a fresh fix when a location permission is held,
 * and falls back to the last known fused location. getLastLocation serves a cached fix younger
 * than 20 minutes. Otherwise it starts a fresh request whose result goes to LastLocationListener
 * and returns the fallback at once. The companion's lastLocation is shared by these paths.
 */
package pusher

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import de.tallator.bibflirt.LastLocationListener
import de.tallator.bibflirt.models.ModelConfig
import java.util.Locale
import kotlinx.coroutines.tasks.await
import app.util.AppContext
import timber.log.Timber

class Locations {
    companion object {
        val instance = Locations()

        /**
         * For example, a SIM value "de" gives "DE". On a CDMA phone with an empty SIM value, the
         * result is null and the locale's country is used. An empty network value, or any
         * exception, also falls back to the locale.
         */
        private val countryCode = lazy {
            val currentCountry = try {
                (AppContext.getSystemService2<TelephonyManager>(Context.TELEPHONY_SERVICE)).run {
                    when {
                        simCountryIso?.length == 2 -> simCountryIso
                        phoneType == TelephonyManager.PHONE_TYPE_CDMA -> null // return 'null' if the device is cdma
                        else -> networkCountryIso
                    }
                }
            } catch (e: Exception) { null }
            (currentCountry?.takeIf { it.length == 2 } ?: Locale.getDefault().country).uppercase(Locale.ROOT)
        }

        /**
         * Written by getCurrentLocation and getLastLocationFallback, and read by getLastLocation
         * for its 20-minute cache.
         */
        var lastLocation: Location? = null
    }

    fun getCountryCode() = countryCode.value

    suspend fun getCurrentLocation(): Location? {
        Timber.v("getCurrentLocation %s", lastLocation)
        var newestLocation: Location? = null
        try {
            // Without a permission no fresh request is made, and exceptions are only logged. Both
            // cases fall through to the fallback.
            if (isLocationPermissionGranted()) {
                newestLocation = getCurrent()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        Timber.v("getCurrentLocation newest %s", newestLocation)
        // A null from getCurrent, meaning no fix was obtained, also goes to the fallback, so
        // lastLocation can end up null.
        if (newestLocation == null) {
            newestLocation = getLastLocationFallback()
        }
        lastLocation = newestLocation
        return newestLocation
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private fun isLocationPermissionGranted() =
        ContextCompat.checkSelfPermission(AppContext.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    suspend fun getCurrent(): Location? {
        val cancellationTokenSource = CancellationTokenSource()

        val fused =
            LocationServices.getFusedLocationProviderClient(AppContext.getAppContext())
        // Passing the token source to await means that cancelling the coroutine also cancels the
        // pending location request.
        return fused.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, cancellationTokenSource.token)
            .await(cancellationTokenSource)
    }

    fun getLastLocation(): Location? {
        Timber.v("getLastLocation %s", lastLocation)
        // 20 * 60 * 1000 is 1_200_000 ms, so a fix taken 10 minutes ago is returned as is, while
        // one taken 25 minutes ago triggers a new request.
        if (lastLocation != null && lastLocation!!.time + 20 * 60 * 1000 > System.currentTimeMillis()) {
            return lastLocation
        }

        try {
            if (isLocationPermissionGranted()) {
                val fused = LocationServices.getFusedLocationProviderClient(AppContext.getAppContext())
                val cancellationTokenSource = CancellationTokenSource()
                val task = fused.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, cancellationTokenSource.token)
                // The result is not awaited here. This call returns the fallback, and the fresh
                // fix reaches only LastLocationListener.
                task.addOnCompleteListener(LastLocationListener.INSTANCE)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return getLastLocationFallback()
    }

    fun getLastLocationFallback(): Location? {
        Timber.v("getLastLocationFallback %s", lastLocation)
        var location: Location?

        try {
            location =
                (AppContext.getSystemService2<LocationManager>(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.FUSED_PROVIDER)
            // This overwrites the cache even with null, so a missing last known location clears
            // it.
            lastLocation = location
        } catch (ignored: SecurityException) {
            //ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permissions not available
            location = null
        }

        Timber.v("getLastLocationFallback end %s", location)

        return location
    }

    /**
     * A country in the list, such as "AT", allows email registration whatever the config says; any
     * other country depends on config.email_registration.
     */
    fun isEmailRegistrationAllowed(config: ModelConfig) = arrayOf("DE", "AT", "CH", "MA", "LU").contains(getCountryCode()) || config.email_registration
    /**
     * Both the config flag and a listed country are needed, and this list includes "IT", "FR" and
     * "US", unlike the email list.
     */
    fun isAccountKitAvailable(config: ModelConfig) = config.accountkit_enabled && arrayOf("DE", "AT", "IT", "CH", "FR", "LU", "US").contains(getCountryCode())
}
