/*
 * Keeps the stored GPS fixes in memory and mirrors them to user preferences as one compact JSON
 * array. On first access the list is restored from the stored string. A string that fails to parse
 * is logged and deleted, and an empty list is used instead. Each accepted fix is appended and the
 * whole list is then written back through the custom serializer with its short keys.
 */
package de.tallator.bibflirt.tracking

import android.annotation.SuppressLint
import android.location.Location
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList
import logging.AppLog
import api.userPrefs

@SuppressLint("CommitPrefEdits")
object TrackingCollection {

    /**
     * Registering the adapter for this exact type makes Gson use LocationsSerializer for
     * List<Location> in both directions.
     */
    private val locationListType: Type = object : TypeToken<List<Location>>() {}.type
    /**
     * Must be declared before locations, whose initializer uses it while the object is set up; NaN
     * or infinite speed, bearing or altitude values are written instead of rejected.
     */
    private val gson =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(
                locationListType, LocationsSerializer(),
            ).create()

    fun addLocation(location: Location) {
        val time = location.time
        if (time == 0L || (location.latitude == 0.0 && location.longitude == 0.0)) {
            return
        }

        // The fix is appended before saving, so a failed write still leaves it in the in-memory
        // list.
        locations.add(location)

        try {
            // Rewrites the whole list on every call, so the stored string grows with each fix;
            // apply writes asynchronously.
            val str = gson.toJson(locations, locationListType)
            val editor = userPrefs.edit()
            editor.putString("tracking_gps_locations2", str).apply()
        } catch (t: Throwable) {
            AppLog.w(t)
        }
    }

    /**
     * When the stored value is absent or parses to null, a new CopyOnWriteArrayList is used; a
     * parsed value is the CopyOnWriteArrayList built by deserialize, so appends during iteration
     * do not throw.
     */
    val locations: MutableList<Location> = run {
        var str: String? = ""
        try {
            str = userPrefs.getString("tracking_gps_locations2", "")
            gson.fromJson<MutableList<Location>>(str, locationListType)
        } catch (t: Throwable) {
            val currentLength = str!!.length
            // Only the start and the end of an oversized stored value are logged
            if (currentLength > 800) {
                val firstChars = str.substring(0, 400)
                val lastChars = str.substring(currentLength - 400)
                AppLog.w("%s-CUT-%s", t, firstChars, lastChars)
            } else {
                AppLog.w(str, t)
            }
            // The unreadable value is deleted so the next start does not fail on it again.
            userPrefs.edit().remove("tracking_gps_locations2").apply()
            null
        } ?: CopyOnWriteArrayList<Location>()
    }

    class LocationsSerializer : JsonSerializer<List<Location>>,
        JsonDeserializer<List<Location>> {

        override fun serialize(
            locations: List<Location>,
            type: Type,
            jsc: JsonSerializationContext
        ): JsonElement {
            val jsonArray = JsonArray()
            for (loc in locations) {
                jsonArray.add(JsonObject().apply {
                    addProperty("t", loc.time)
                    // Accuracy is truncated to whole meters, e.g. 12.7 becomes 12.
                    addProperty("ac", loc.accuracy.toInt())
                    addProperty("al", loc.altitude)
                    addProperty("b", loc.bearing)
                    addProperty("la", loc.latitude)
                    addProperty("lo", loc.longitude)
                    addProperty("p", loc.provider)
                    addProperty("v", loc.speed)
                    addProperty("e", loc.elapsedRealtimeNanos)
                })
            }
            return jsonArray
        }


        override fun deserialize(
            je: JsonElement,
            type: Type,
            jdc: JsonDeserializationContext
        ): List<Location> {
            val entries =
                je.asJsonArray.map {
                    // A missing key makes getAsJsonPrimitive return null and the access throw,
                    // which the locations initializer treats as unreadable data.
                    Location(it.asJsonObject.getAsJsonPrimitive("p").asString).apply {
                        latitude = it.asJsonObject.getAsJsonPrimitive("la").asDouble
                        longitude = it.asJsonObject.getAsJsonPrimitive("lo").asDouble
                        time = it.asJsonObject.getAsJsonPrimitive("t").asLong
                        elapsedRealtimeNanos = it.asJsonObject.getAsJsonPrimitive("e").asLong

                        val accuracy = it.asJsonObject.getAsJsonPrimitive("ac").asInt
                        // Zero values are left unset, so the restored Location reports no
                        // accuracy, speed, bearing or altitude rather than a zero value.
                        if (accuracy != 0) {
                            setAccuracy(
                                accuracy.toFloat()
                            )
                        }
                        val speed = it.asJsonObject.getAsJsonPrimitive("v")
                        val speedValue = speed.asFloat
                        if (speedValue != 0.0F) {
                            setSpeed(speedValue)
                        }
                        val bearing = it.asJsonObject.getAsJsonPrimitive("b")
                        val bearingValue = bearing.asFloat
                        if (bearingValue != 0.0F) {
                            setBearing(
                                bearingValue
                            )
                        }
                        val altitude = it.asJsonObject.getAsJsonPrimitive("al").asDouble
                        if (altitude != 0.0) {
                            // Altitude is cut to whole meters, e.g. 123.9 becomes 123.0.
                            setAltitude(altitude.toInt().toDouble())
                        }
                    }
                }

            return CopyOnWriteArrayList(entries)
        }
    }

    /**
     * Without a stored value the current time is used, so a first run counts as having just sent.
     */
    var lastBatchSendTime = userPrefs.getLong(
        "key-last-batch-send", System.currentTimeMillis()
    )
}
