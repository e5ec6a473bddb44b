/*
 * Uploads buffered tracking points to the API in one batch. It fills the buffer from
 * TrackingCollection, falling back to the last known location when nothing is buffered. It then
 * opens the default Realm to tag each location with the uri of the nearest "djv"
 * ModelHyperLocation within 50 metres. The tagged locations become ModelTrackingPoint records,
 * posted together with one-shot query flags read from preferences. Only a success response clears
 * the collection and stores the batch send time.
 */
package tracking.async

import android.location.Location
import api.ApiClient
import api.ApiClientImpl
import app.util.AppContext
import app.util.LocationPermissions
import app.util.TimeFormatter
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.ModelTrackingPoint
import de.tallator.bibflirt.models.hyperlocal.ModelHyperLocation
import de.tallator.bibflirt.tracking.TrackingCollection
import io.realm.Realm
import io.realm.exceptions.RealmFileException
import logging.Logger2
import pusher.AppConfig
import pusher.LocationSource
import tracking.buffer.TrackingBuffer

internal suspend fun sendLocations() {
    Logger2.i("job SendLocationsTask.execute launch")
    val tracking = TrackingCollection
    TrackingBuffer.list = TrackingCollection.locations
    Logger2.i("job SendLocationsTask.execute launch1")

    var entries = mutableMapOf<String, String>()

    // When the buffer is empty, the last known location is added if one exists; if that is null
    // too, the next check skips the whole upload.
    if (TrackingBuffer.list.isEmpty()) {
        // Nothing buffered, try to add the last location
        Logger2.i("job SendLocationsTask.execute launch1 adding location")
        val loc = LocationSource.getLastLocation()
        if (loc != null) {
            Logger2.i("job SendLocationsTask.execute launch1 adding location ${loc.time} $loc")
            TrackingBuffer.list.add(loc)
        }
    }
    if (!TrackingBuffer.list.isEmpty()) {

        // A RealmFileException on opening deletes the default Realm file and opens a fresh one; a
        // second failure is not caught, and use closes the instance after the lookups.
        val defaultRealm = try {
            Realm.getDefaultInstance()
        } catch (e: RealmFileException) {
            // Drop the broken realm file and reopen
            Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
            Realm.getDefaultInstance()
        }
        defaultRealm.use { realm ->
            for (location in TrackingBuffer.list) {
                val lat = location.latitude
                val lng = location.longitude
                // Search box half-widths in degrees: for lat 52.5 the latitude range is 52.4994 to
                // 52.5006, and longitude spans lng minus to plus 0.003.
                val x = 0.0006
                val y = 0.003

                val latLow = lat - x
                val latHigh = lat + x
                val lngLow = lng - y
                val lngHigh = lng + y

                var nearestFees = ""
                // Starting at 50 means only candidates at most 50 metres away can win; each closer
                // or equally close match lowers the limit, so ties go to the later result.
                var nearestDistance = 50f
                realm.where(ModelHyperLocation::class.java).between(
                    "latitude",
                    latLow,
                    latHigh
                ).between("longitude", lngLow, lngHigh).equalTo("type", "djv")
                    .findAll().forEach {
                        // Only entries whose uri, read from the tenth character on, parses to a
                        // number above 1000 are measured.
                        val feesId = it.uri.substring(9).toLong()
                        if (feesId > 1000L) {
                            // Calc distance
                            val result = FloatArray(1);
                            Location.distanceBetween(lat, lng, it.latitude, it.longitude, result)
                            if (result[0] <= nearestDistance) {
                                nearestDistance = result[0]
                                nearestFees = it.uri
                            }
                        }
                    }
                // Keyed by the concatenated coordinate strings, e.g. 52.5 and 13.4 give
                // "52.513.4"; an empty value means no match, and close_uri is then left unset.
                entries["$lat$lng"] = nearestFees
            }
        }

        Logger2.i("job SendLocationsTask.execute launch2")
        val apiClient: ApiClient = ApiClientImpl(AppContext.getContext())
        val jsonApi = ArrayList<ModelTrackingPoint>()
        // Build an api compatible collection to send
        for (location in TrackingBuffer.list) {
            // Locations with time 0 are left out of the payload.
            if (location.getTime() == 0L) {
                continue
            }
            val model = ModelTrackingPoint()
            model.coordinates.latitude = location.latitude
            model.coordinates.longitude = location.longitude
            val fees = entries["${location.latitude}${location.longitude}"]
            if (!fees.isNullOrEmpty()) {
                model.close_uri = fees
            }
            // Converts metres per second to km/h and truncates, so 10 m/s becomes 36.
            model.speed.value = (location.getSpeed() * 3.6).toInt()
            model.precision = location.getAccuracy().toInt()
            val altitude = location.altitude.toInt()
            if (altitude != 0)
                model.sealevel = altitude
            model.date = TimeFormatter.parseTimeForApiCalls(location.getTime())
            model.countryCode = LocationSource.getCountryCode()

            jsonApi.add(model)
        }
        val query = mutableMapOf<String, String>()

        val prefs = AppConfig.getPreferences()
        // tracking_first_login takes precedence over tracking_app_opened; the flag found is
        // cleared before posting, so at most one of firstlogin or opened goes with a batch.
        if (prefs.getBoolean("tracking_first_login", false)) {
            with(prefs.edit()) {
                putBoolean("tracking_first_login", false)
                apply()
            }
            query["firstlogin"] = "1"
        } else if (prefs.getBoolean("tracking_app_opened", false)) {
            with(prefs.edit()) {
                putBoolean("tracking_app_opened", false)
                apply()
            }
            query["opened"] = "1"
        }

        val result = try {
            apiClient.postWithRetry(
                LocationPermissions.gson.toJson(jsonApi),
                ApiClientImpl.Companion.POST_METHOD,
                query,
                followRedirects = true,
                needsAuth = true
            )
        } catch (t: Throwable) {
            t.toString()
            throw t
        }

        Logger2.i("job SendLocationsTask.execute launch3")
        val success = LocationPermissions.gson.fromJson(
            result,
            ModelSuccess::class.java
        )!!
        // Only a successful reply clears TrackingCollection and records lastBatchSent in memory
        // and preferences; otherwise the locations remain for the next run.
        if (success.success) {
            Logger2.i("job SendLocationsTask.execute launch success")
            TrackingCollection.locations.clear()
            tracking.reset()
            TrackingCollection.lastBatchSent = System.currentTimeMillis()
            with(AppConfig.getPreferences().edit()) {
                putLong("key-last-batch-send", TrackingCollection.lastBatchSent)
                apply()
            }
        }
    }
}
