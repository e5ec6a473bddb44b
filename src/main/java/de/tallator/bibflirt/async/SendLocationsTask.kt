package de.tallator.bibflirt.async

import android.content.Context
import android.location.Location
import android.text.TextUtils

import app.base.common.coroutines.CoroutineContexts
import app.base.common.network.BibflirtWebservice
import app.base.common.network.Webservice

import de.tallator.bibflirt.manager.Locations
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.ModelTrackingPoint
import de.tallator.bibflirt.models.hyperlocal.ModelHyperLocation
import de.tallator.bibflirt.tracking.TrackingCollection
import de.tallator.bibflirt.utils.TimeUtils
import de.tallator.bibflirt.utils.Utils

import io.realm.Case
import io.realm.Realm
import io.realm.exceptions.RealmFileException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.get

import s.a.c0

import timber.log.Timber

/**
 * Collects tracked locations, tags each with a nearby hyperlocation uri, and posts them as one
 * batch to the tracking endpoint.
 */
object SendLocationsTask : KoinComponent {
	private val context: Context by lazy(LazyThreadSafetyMode.NONE) { get<Context>() }

	fun execute() {
		Timber.d("job SendLocationsTask.execute0", *arrayOf<Any>())
		Timber.d("job SendLocationsTask.execute1")
		// Runs in a coroutine, so execute returns before anything is sent.
		GlobalScope.launch(CoroutineContexts.base + c0.b) {
			Timber.d("job SendLocationsTask.execute launch", *arrayOf<Any>())
			list = TrackingCollection.getInstance().trackedLocations
			Timber.d("job SendLocationsTask.execute launch1")

			// When nothing was tracked, the last known location is sent instead, so a batch still
			// goes out.
			if (list.isEmpty()) {
				Timber.d("job SendLocationsTask.execute launch1 adding location")
				val location = Locations.fetchLastLocation()
				if (location != null) {
					Timber.d("job SendLocationsTask.execute launch1 adding location " + location.time + " " + location)
					list.add(location)
				}
			}

			// With no tracked and no last known location there is nothing to send.
			if (list.isEmpty()) {
				return@launch
			}

			val precisionStreets = m.f.a<String, String>(list.size)
			val results = FloatArray(1)

			try {
				Realm.getDefaultInstance()
			} catch (e: RealmFileException) {
				// the realm file cannot be opened: delete it and open a fresh one
				Realm.deleteRealm(Realm.getDefaultConfiguration()!!)
				Realm.getDefaultInstance()
			}.use { realm ->
				// per location, the uri of the nearest "djv" hyperlocation within 50 m
				for (location in list) {
					val lat = location.latitude
					val lon = location.longitude

					// A box of ±0.0006° latitude (about 67 m) and ±0.003° longitude narrows the
					// candidates before exact distances are measured.
					val hyperLocations = realm
							.where(ModelHyperLocation::class.java)
							.between("latitude", lat - 6.0E-4, lat + 6.0E-4)
							.between("longitude", lon - 0.003, lon + 0.003)
							.equalTo("type", "djv", Case.SENSITIVE)
							.findAll()

					// An empty string means no match; the isEmpty check below then leaves
					// close_uri unset.
					var closest: String? = ""
					// Only candidates at most 50 m away can win; on equal distance the later one
					// wins.
					var closestResult = 50f
					for (closeMyDistrict in hyperLocations) {
						val oid = closeMyDistrict.uri
						// The uri from its tenth character on is read as a number; only values
						// above 1000 are considered.
						if (java.lang.Long.valueOf(oid!!.substring(9))!! > 1000) {
							Location.distanceBetween(
									lat,
									lon,
									closeMyDistrict.latitude!!,
									closeMyDistrict.longitude!!,
									results)

							if (results[0] <= closestResult) {
								closestResult = results[0]
								closest = closeMyDistrict.uri
							}
						}
					}
					// Keyed by latitude and longitude joined as text, so the lookup below must
					// build the key the same way.
					precisionStreets.put("" + lat + lon, closest)
				}
			}

			Timber.d("job SendLocationsTask.execute launch2")

            val service: Webservice = BibflirtWebservice(context)
            val gson = Utils.getGson()
            val trackingPoints = ArrayList<ModelTrackingPoint>()
            for (location in list) {
                val timestamp = location.time
                // Locations without a timestamp are left out of the payload.
                if (timestamp == 0L) {
                    continue
                }
                val point = ModelTrackingPoint()
                point.getCoordinates().setLatitude(location.latitude)
                point.getCoordinates().setLongitude(location.longitude)
                val uri = precisionStreets.get("" + location.latitude + location.longitude)
                if (!TextUtils.isEmpty(uri)) {
                    point.setClose_uri(uri)
                }
                // Speed is in m/s; times 3.6 gives km/h, e.g. 10 m/s becomes 36.
                point.getSpeed().setValue((location.speed * 3.6).toInt())
                point.setPrecision(location.accuracy.toInt())
                val altitude = location.altitude
                // An altitude that truncates to 0 is treated as unknown and omitted.
                if (altitude.toInt() != 0) {
                    point.setSealevel(altitude.toInt())
                }
                point.setDate(TimeUtils.formatIsoTimestamp(timestamp))
                point.setCountryCode(Locations.getCountryCode())
                trackingPoints.add(point)
            }

            val params = m.f.a<String, String>()

            val shared = Prefs.getUserPrefs()
            // Both flags are one-shot and cleared when read, so a batch carries at most one of
            // firstlogin or opened, with first login taking precedence.
            if (shared.getBoolean("tracking_first_login", false)) {
                shared.edit().putBoolean("tracking_first_login", false).apply()
                params.put("firstlogin", "1")
            } else if (shared.getBoolean("tracking_app_opened", false)) {
                shared.edit().putBoolean("tracking_app_opened", false).apply()
                params.put("opened", "1")
            }

            val response = service
                    .request(gson.m(trackingPoints), BibflirtWebservice.TRACKING_ENDPOINT, params, true, true)

            Timber.d("job SendLocationsTask.execute launch3")
            val statusCode = gson.f<ModelSuccess>(response, ModelSuccess::class.java)
            // Tracked locations and their stored copy are cleared only on success, so a failed
            // send keeps them for the next run.
            if (statusCode.success) {
                Timber.d("job SendLocationsTask.execute launch success")
                TrackingCollection.getInstance().trackedLocations.clear()
                val editor = Prefs.getUserPrefs().edit()
                editor.remove("tracking_gps_locations2").apply()
                // The send time is kept both in memory and in preferences.
                TrackingCollection.getInstance().lastBatchSendTime = System.currentTimeMillis()
                Prefs.getUserPrefs().edit().putLong("key-last-batch-send", TrackingCollection.getInstance().lastBatchSendTime).apply()
            }
		}
	}

	private lateinit var list: MutableList<Location>
}
