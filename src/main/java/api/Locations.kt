/*
 * Works out the device's country code once and supplies the device location, keeping the latest
 * fix in lastLocation as a shared cache. getLastLocation answers from that cache while it is
 * fresh. Otherwise it starts an asynchronous fused-provider request, whose result lands in
 * lastLocation later, and meanwhile returns the platform's last known fused location.
 * getCurrentLocation instead suspends until the fused request completes, then falls back the same
 * way. The fused request runs only with fine or coarse location permission; without either, only
 * the fallback runs.
 */
package api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.core.AppContextHolder
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await
import java.util.Locale
import timber.log.Timber

object Locations {
    @get:JvmName("countryCodeLazy")
    private val countryCode by lazy {
        // The SIM country ISO is used when it is exactly two letters. Otherwise the network ISO is
        // used, except on CDMA phones, and any exception gives null. A result that is not two
        // letters falls back to the default locale's country, so "de" becomes "DE" and an empty
        // SIM value moves on to the network value.
        val code = try {
            val telMgr: TelephonyManager = AppContextHolder.internalCtx.getSystemService("phone") as TelephonyManager
            if (telMgr.simCountryIso != null && telMgr.simCountryIso.length == 2)
                telMgr.simCountryIso
            else if (telMgr.phoneType != TelephonyManager.PHONE_TYPE_CDMA)
                telMgr.networkCountryIso
            else null
        } catch (e: Exception) {
            null
        }
        (if (code != null && code.length == 2) code else Locale.getDefault().country).uppercase()
    }

    // The getter's JVM name differs from getLastLocation() below, which refreshes the location.
    @get:JvmName("lastLocationValue")
    var lastLocation: Location? = null
    fun getCountryCode(): String {
        return countryCode
    }

    fun getLastLocation(): Location? {
        Timber.v("getLastLocation %s", lastLocation)
        // a cached location is reused for 20 minutes
        if (lastLocation != null && lastLocation!!.time + 1200000L > System.currentTimeMillis()) {
            return lastLocation
        }
        try {
            if (ContextCompat.checkSelfPermission(
                    AppContextHolder.getApplication(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                    AppContextHolder.getApplication(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val cts = CancellationTokenSource()
                // This only starts the request. The listener writes lastLocation on success after
                // this method has returned, so a later call sees the fresh fix and this call does
                // not.
                LocationServices.getFusedLocationProviderClient(AppContextHolder.getApplication())
                    .getCurrentLocation(
                        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                        cts.token
                    ).addOnCompleteListener { task ->
                        if (task.isSuccessful) lastLocation = task.result
                    }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Reached on a stale or empty cache whether or not the request above started, so the
        // caller gets the last known fused location or null.
        return getLastLocationFallback()
    }

    fun getLastLocationFallback(): Location? {
        var newest: Location? = null
        Timber.v("getLastLocationFallback %s", lastLocation)
        try {
            val locationManager =
                AppContextHolder.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            newest = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER)
            // lastLocation is overwritten even when the lookup returns null; only a
            // SecurityException leaves it unchanged, and in that case the method returns null.
            lastLocation = newest
        } catch (ignore: SecurityException) {

        }
        Timber.v("getLastLocationFallback end %s", newest)
        return newest
    }

    suspend fun getCurrentLocation(): Location? {
        Timber.v("getCurrentLocation %s", lastLocation)
        var newest: Location? = null
        try {
            if (ContextCompat.checkSelfPermission(
                    AppContextHolder.getApplication(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                    AppContextHolder.getApplication(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Get a cancellation token
                val cts = CancellationTokenSource()
                val task =
                    LocationServices.getFusedLocationProviderClient(AppContextHolder.getApplication())
                        .getCurrentLocation(
                            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                            cts.token
                        )
                // Failures are logged and leave newest null, as does missing permission, which
                // sends the method to the fallback below.
                newest = task.await(cts)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        Timber.v("getCurrentLocation newest %s", newest)
        if (newest == null) {
            newest = getLastLocationFallback()
        }
        // Stored even when null, which clears the cache that getLastLocation reads.
        lastLocation = newest
        return newest
    }
}
