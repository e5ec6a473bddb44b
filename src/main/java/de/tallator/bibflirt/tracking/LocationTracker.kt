/*
 * Starts fused location updates when the tracker is built and filters each reported fix before
 * handing it to TrackingCollection. Construction reads the tracking settings from the model config
 * and builds one high-accuracy request. Below Android 8.0 it also builds a second request, and
 * both are registered with the same callback wrapper. The callback compares each fix with
 * Locations.lastLocation and keeps it only if it is accurate enough and has moved or aged enough.
 * ServiceManager holds the single instance in the companion, creates it on the main dispatcher for
 * a logged-in user and removes the updates again; a denied permission stops tracking and schedules
 * a restart worker 30 minutes later.
 */
package de.tallator.bibflirt.tracking

import android.annotation.SuppressLint
import android.content.ContextWrapper
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.EntryPointAccessors
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.work.RestartLocationUpdatesWorker
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import api.Locations
import api.appPrefs
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.AppUtils
import app.core.DelegatingLocationCallback
import app.core.TimeFormatter

/**
 * Requests fused location updates and stores suitable fixes in [TrackingCollection].
 */
class LocationTracker() :
    ContextWrapper(AppContextHolder.application),
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set only once location permission is present and updates are requested; stays null
     * otherwise, which stopLocationUpdates tolerates.
     */
    var fusedClient: FusedLocationProviderClient? = null
    var fusedClient5m: FusedLocationProviderClient? = null
    /**
     * Obtained through the ModelConfigProvider entry point from the application component;
     * declared before the init block so setupRequests can read it.
     */
    private val modelConfig =
        EntryPointAccessors.fromApplication(AppContextHolder.application, ModelConfigProvider::class.java).modelConfig
    /**
     * Derived from the configured minutes, e.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms; it is
     * also the age after which an unmoved fix is still stored.
     */
    var intervalMillis = 0L;
    /**
     * Accuracy radius in meters that a fix must stay below to be stored.
     */
    var minAccuracy = 0

    fun setupRequests() {
        intervalMillis = this.modelConfig.tracking.minutes * 60 * 1000L
        minAccuracy = this.modelConfig.tracking.minaccuracy

        val locationBuilder = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            60000L
        )
        // The shared callback drops fixes that arrive sooner than this after the previous one, so
        // on every version 10800 ms is also the spacing that filter enforces.
        locationBuilder.setMinUpdateIntervalMillis(10800L)

        // Below Android 8.0 the main request also needs 150 m of movement, and a second request at
        // the configured interval is added; on newer versions locRequest5m stays uninitialised,
        // which is why startLocationUpdates5m returns before reading it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            locationBuilder.setMinUpdateDistanceMeters(150.0F)

            val locationBuilder5m = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                intervalMillis
            )
            // Lets fixes arrive somewhat early: with 300000 ms the fastest rate is 240000 ms.
            locationBuilder5m.setMinUpdateIntervalMillis(intervalMillis * 4 / 5)
            locRequest5m = locationBuilder5m.build()
        }
        locRequest = locationBuilder.build()

        // Both results are only logged here; a false from either one means the request threw and
        // the exception was caught.
        val successfulRequest = startLocationUpdates()
        val successfulRequest5m = startLocationUpdates5m()
        AppLog.i("requestSuccessful %s, requestSuccessful5m %s", successfulRequest, successfulRequest5m)


    }

    lateinit var locRequest: LocationRequest
    lateinit var locRequest5m: LocationRequest






    /**
     * Both clients register this single wrapper, so removing it from each client in
     * stopLocationUpdates stops every update.
     */
    private val locationCallbackWrapper = DelegatingLocationCallback(object :
        LocationCallback() {

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            if (locationAvailability.isLocationAvailable.not()) {
                instance
            }
        }

        override fun onLocationResult(locationResult: LocationResult) {
            // Throws if the result carries no location.
            val lastLoc = requireNotNull(locationResult.lastLocation) {
                "This locationResult has no lastLocation: $locationResult."
            }

            val zoneId = TimeFormatter.systemZone
            val logInstant: Instant = Instant.ofEpochMilli(System.currentTimeMillis())
            TimeFormatter.isoFormatter.value.format(logInstant)
            lastLoc.latitude
            lastLoc.longitude
            lastLoc.accuracy

            // Without a previous fix these defaults pass the movement test below, since any
            // nonzero distance is enough.
            var referenceLoc = 123.0F
            var timeDiff: Long = 0
            Locations.lastLocation?.let {
                referenceLoc = lastLoc.distanceTo(it)
                timeDiff = lastLoc.time - it.time
                // Meters per millisecond; a zero timeDiff with movement gives Infinity and is
                // dropped, while zero with no movement gives NaN, fails the speed test and is then
                // dropped by the interval test. Example: 100 m in 1000 ms gives 0.1 * 3600 = 360,
                // above 50.
                val velocity = referenceLoc / timeDiff
                // Fixes implying an unrealistic speed are dropped
                if (velocity * 3600 > 50f) {
                    return
                }
                // Uses the main request's interval even for fixes delivered by the second request.
                if (timeDiff < locRequest.minUpdateIntervalMillis) {
                    return
                }
            }
            // Smaller accuracy values are better; a passing fix is stored only if it moved at all
            // or is more than intervalMillis newer than the previous fix.
            if (lastLoc.accuracy < minAccuracy) {
                if (referenceLoc != 0.0f || timeDiff > intervalMillis) {
                    TrackingCollection.addLocation(lastLoc)
                }
            }
        }
    })

    /**
     * Runs after the property initialisers above, so modelConfig and locationCallbackWrapper
     * already exist when the requests are registered; moving it above them would use them
     * uninitialised.
     */
    init {
        setupRequests()
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates(): Boolean {
        try {

            // Returns true even when permission is missing: in the background a permission request
            // is started, in the foreground nothing happens and the client stays null.
            if (PriceFormatter.instance.hasLocationPermissions()) {

                fusedClient = LocationServices.getFusedLocationProviderClient(this)

                fusedClient!!.requestLocationUpdates(
                    locRequest,
                    locationCallbackWrapper,
                    mainLooper
                )
            } else if (!AppUtils.isAppInForeground) {
                AppUtils.requestLocationPermissionsFromService(this, modelConfig)
            }
            return true
        } catch (e: SecurityException) {
            AppLog.w(e)
            return false
        } catch (e: NullPointerException) {
            AppLog.w(e)
            return false
        }
    }

    /**
     * Starts the additional location updates, which are only requested below Android 8.0.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates5m(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true
        }
        try {

            if (PriceFormatter.instance.hasLocationPermissions()) {

                fusedClient5m = LocationServices.getFusedLocationProviderClient(this)

                fusedClient5m!!.requestLocationUpdates(locRequest5m, locationCallbackWrapper, mainLooper)
            } else if (!AppUtils.isAppInForeground) {
                AppUtils.requestLocationPermissionsFromService(this, modelConfig)
            }
            return true
        } catch (e: SecurityException) {
            AppLog.w(e)
            return false
        } catch (e: NullPointerException) {
            AppLog.w(e)
            return false
        }
    }

    /**
     * A missing or denied first grant result stops tracking and queues the restart worker; KEEP
     * leaves an already queued restart in place instead of resetting its 30-minute delay.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 827) {
            if (grantResults.firstOrNull() != PERMISSION_GRANTED) {
                ServiceManager.stopLocationUpdates()
                val request =
                    OneTimeWorkRequestBuilder<RestartLocationUpdatesWorker>()
                        .setInitialDelay(Duration.ofMinutes(30))
                        .build()
                WorkManager
                    .getInstance(AppContextHolder.application)
                    .enqueueUniqueWork(
                        "restart_location_updates_tag",
                        ExistingWorkPolicy.KEEP,
                        request
                    )
            } else {
                val locationExists = startLocationUpdates()
                val locationExists5m = startLocationUpdates5m()
                // If either start threw, setupRequests rebuilds both requests and tries once more.
                if (!locationExists || !locationExists5m) {
                    setupRequests()
                }
            }
        }
    }

    interface ModelConfigProvider {
        val modelConfig: ModelConfig
    }

    companion object {

        /**
         * Holds the running tracker; null until getOrStart has created one, and again after
         * stopLocationUpdates.
         */
        var instance: LocationTracker? = null
    }

    object ServiceManager {

        /**
         * Creation happens only for a logged-in user and runs on Main.immediate, so a call on the
         * main thread builds the tracker before returning, while a call from another thread
         * returns null and the instance appears later.
         */
        fun getOrStart(): LocationTracker? {
            if (instance == null
                && appPrefs.getBoolean("LOGGEDINUSER", false)
            ) {
                AppScope.scope.launch(Dispatchers.Main.immediate) {
                    instance = LocationTracker()
                }
            }
            return instance
        }


        fun stopLocationUpdates() {
            instance?.let { service ->
                try {
                    // Each removal has its own try, so a failure on one client does not skip the
                    // other.
                    service.fusedClient?.removeLocationUpdates(service.locationCallbackWrapper)
                } catch (t: Exception) {
                    AppLog.w(t)
                }
                try {
                    service.fusedClient5m?.removeLocationUpdates(service.locationCallbackWrapper)
                } catch (t: Exception) {
                    AppLog.w(t)
                }
            }
            // Cleared even when there was no tracker, so the next getOrStart builds a new one.
            instance = null
        }
    }
}
