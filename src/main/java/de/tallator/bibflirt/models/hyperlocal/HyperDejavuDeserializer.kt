/*
 * Decodes a dejavu item with the shared profile Gson and then normalizes it. Seconds-based times
 * become milliseconds, the approximate timepoint gets an id built from its coordinates and time,
 * and the info text has its extra spaces and blank lines squeezed out. If parsing fails, the raw
 * JSON is logged before the exception is rethrown.
 */
package de.tallator.bibflirt.models.hyperlocal

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.tallator.bibflirt.models.ModelProfileDeserializer
import java.lang.reflect.Type
import timber.log.Timber

class HyperDejavuDeserializer : JsonDeserializer<ModelHyperDejavu> {
    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): ModelHyperDejavu {
        val item: ModelHyperDejavu

        try {
            item = ModelProfileDeserializer.GSON.fromJson(je, ModelHyperDejavu::class.java)
        }

        catch (e: Exception) {
            Timber.d(je.toString())
            throw e
        }

        val showNewUntil = je
            .asJsonObject
            .get("show_new_until")

        if (showNewUntil != null)
            // Converts only when the key is present, e.g. 5 becomes 5000.
            item.show_new_until = showNewUntil.asLong * 1000

        item.also { item ->
            item.approximate_timepoint!!.also { timepoint ->
                val lat = timepoint.latitude
                val lon = timepoint.longitude
                val time = timepoint.time
                // Throws if approximate_timepoint is missing; the id is the three values joined
                // with no separator.
                timepoint.id = "$lat$lon$time"
            }

            item.last_seen_timestamp *= 1000

            item.info = item.info?.replace(REGEX_WHITESPACE, "")?.replace(REGEX_MULTILINE, "$1")?.trim()
        }

        return item
    }
}
