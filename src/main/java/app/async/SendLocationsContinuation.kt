/*
 * Sends the buffered tracking locations to the tracking endpoint as one JSON batch. If the buffer
 * is empty, the current location is added first. Each location is then matched against stored
 * hyperlocal places of type "djv" in Realm to find the nearest one within 50 m. The points are
 * converted to tracking models and sent with at most one first-login or app-opened flag. On a
 * success reply, the buffer, its saved preference copy and the last-send time are updated.
 */
package app.async

import android.location.Location
import api.Locations
import api.getUserPrefs
import androidx.collection.ArrayMap
import app.core.AppContextHolder
import app.core.AppUtils
import app.core.TimeFormatter
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.ModelTrackingPoint
import de.tallator.bibflirt.models.hyperlocal.ModelHyperLocation
import de.tallator.bibflirt.tracking.TrackingCollection
import io.realm.exceptions.RealmFileException
import io.realm.Realm
import java.time.Instant
import java.time.format.DateTimeFormatter
import logging.AppLog
import app.api.BaseWebservice
import app.api.TrackingService

suspend fun SendLocationsTask.execute() {
    AppLog.printer.debug("job SendLocationsTask.execute launch")

    // The shared list is changed in place: the fallback location is added to it, and it is cleared
    // on success.
    val list = TrackingCollection.locations

    AppLog.printer.debug("job SendLocationsTask.execute launch1")
    if (list.isEmpty()) {
        AppLog.printer.debug("job SendLocationsTask.execute launch1 adding location")
        val location =Locations.getCurrentLocation()
        if (location != null) {
            AppLog.printer.debug("job SendLocationsTask.execute launch1 adding location ${location.time} $location")
            list.add(location)
        }

    }
    // Checked again because the fallback location may be null, which leaves nothing to send.
    if (list.isNotEmpty()) {

        // Maps a location's lat/lon key to the uri of its nearest qualifying place.
        val map = ArrayMap<String, String>()

        // On RealmFileException, the config is read under Realm's lock and passed to deleteRealm, then
        // opening is retried once. A null config throws at the !!.
        val realm = try {
            Realm.getDefaultInstance()
        } catch (e1: RealmFileException) {
            val config = io.realm.Realm.getDefaultConfiguration()
            Realm.deleteRealm(config!!)
            Realm.getDefaultInstance()
        }
        // use closes the Realm after matching, even when a query or the id parsing throws.
        realm.use {
            for (location in list) {
                val lat = location.latitude
                val lon = location.longitude
                val query = realm.where(ModelHyperLocation::class.java)
                // A box of ±0.0006 degrees latitude and ±0.003 degrees longitude pre-filters
                // candidates before the exact distance is computed.
                query.between("latitude",lat - .0006, lat + .0006)
                       .between("longitude",lon - .003, lon + .003)
                query.equalTo("type", "djv")

                var bestURI = ""
                // Starting at 50 means only places within 50 m can win; with equal distances the
                // later result wins because of <=.
                var bestDistance = 50.0f//kind of a limit here...
                val results = query.findAll()
                for ( result in results) {
                    // The id is the text after the uri's first nine characters, parsed as a
                    // number; a shorter uri or a non-numeric tail throws and ends execute, and ids
                    // up to 1000 are skipped.
                    val id = result.uri.substring(9).toLong()
                    if (id <= 1000) {
                        continue
                    }

                    val dist = FloatArray(1)
                    Location.distanceBetween(lat, lon, result.latitude, result.longitude, dist)
                    val lastDist = dist[0]
                    if (lastDist <= bestDistance) {
                        bestDistance = lastDist
                        bestURI = result.uri
                    }
                }

                // The key is the two doubles concatenated, for example 52.5 and 13.4 give
                // "52.513.4". The same string is rebuilt below for the lookup, and when nothing
                // qualified bestURI stays empty, so close_uri is not set.
                map.put("" + lat + lon, bestURI)
            }
        }


        val modelstack:ArrayList<ModelTrackingPoint> = ArrayList<ModelTrackingPoint>()
        AppLog.printer.debug("job SendLocationsTask.execute launch2")
        var base: BaseWebservice = TrackingService(AppContextHolder.getApplication())
        for (loc in list) {
            // locations without a timestamp are not sent
           if (loc.time == 0L){
               continue
           }
            var model:ModelTrackingPoint = ModelTrackingPoint()
            model.coordinates.latitude = loc.latitude
            model.coordinates.longitude = loc.longitude
            var uri = map["" + loc.latitude + loc.longitude]
            if (uri != null && uri.length > 0) {
                model.close_uri = uri
            }
            // Truncating conversion, for example 10 m/s becomes 36.
            model.speed.value = (loc.speed * 3.6).toInt() // km/h
            model.precision = loc.accuracy.toInt()
            val s= loc.altitude.toInt()
            // An altitude that truncates to 0, including values between -1 and 1, leaves sealevel
            // unset.
            if( s!=0)
            {
                model.sealevel=s
            }
             val formatter:DateTimeFormatter = TimeFormatter.isoFormatter.value
             // time is in epoch milliseconds and is rendered with the shared ISO formatter.
             val dateString = formatter.format(Instant.ofEpochMilli(loc.time))
            model.date=dateString
            model.countryCode= Locations.getCountryCode()
            modelstack.add(model)
        }



        val stringMap = ArrayMap<String, String?>()
        val userPrefs = getUserPrefs()
        // At most one flag goes out per batch, with first login taking priority. Each flag is
        // cleared before the request, so it is not sent again even if this request fails.
        if (userPrefs.getBoolean("tracking_first_login", false)) {
            val editor2 = userPrefs.edit()
            editor2.putBoolean("tracking_first_login", false)
            editor2.apply()
            stringMap.put("firstlogin", 1.toString())
        } else if (userPrefs.getBoolean("tracking_app_opened", false)) {
            val editor2 = userPrefs.edit()
            editor2.putBoolean("tracking_app_opened", false)
            editor2.apply()
            stringMap.put("opened", 1.toString())
        }

        // The body is the JSON array of points; the flag map travels alongside it.
        var string = base.executeWithAuth(AppUtils.getGson().toJson(modelstack),
                TrackingService.trackingBase, stringMap, true, true)
        AppLog.printer.debug("job SendLocationsTask.execute launch3")

        // A reply without success leaves the buffer and the stored copy untouched, so the points
        // remain for a later call.
        val model = AppUtils.getGson().fromJson(string, ModelSuccess::class.java) as ModelSuccess
        if (model.success) {
           AppLog.printer.debug("job SendLocationsTask.execute launch success")
            // Both the in-memory list and the copy stored under tracking_gps_locations2 are
            // dropped, and the send time is kept in memory and also persisted.
            TrackingCollection.locations.clear()
            val editor3 = getUserPrefs().edit()
            editor3.remove("tracking_gps_locations2")
            editor3.apply()
            TrackingCollection.lastBatchSendTime = System.currentTimeMillis()
            var editor = getUserPrefs().edit()
            editor.putLong("key-last-batch-send", TrackingCollection.lastBatchSendTime)
            editor.apply()
        }

    }
}
