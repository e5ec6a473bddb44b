/*
 * Turns one hyperlocal feed item into a ModelHyperItemBase. It decodes the common fields, converts
 * the timestamp to milliseconds, and fills the derived location fields. It then decodes the nested
 * payload by the item's type into a flirt or a dejavu model and copies its gender (and, for
 * dejavu, age) up to the item. The companion's lazily built Gson sends dejavu payloads through
 * HyperDejavuDeserializer, so their times and text are normalized there. Missing required fields
 * are only logged, but a missing or unknown type throws, e.g. "Unknown item type: null".
 */
package de.tallator.bibflirt.models.hyperlocal

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.realm.RealmObject
import java.lang.reflect.Type
import timber.log.Timber

class HyperItemBaseDeserializer : JsonDeserializer<ModelHyperItemBase> {
    /**
     * Captured once per deserializer instance, so every item it decodes is judged new against the
     * same moment.
     */
    private val currentTimeMillis = System.currentTimeMillis()

    override fun deserialize(je: JsonElement, type: Type, jdc: JsonDeserializationContext): ModelHyperItemBase {
        val obj: JsonObject = je.asJsonObject

        // log required fields that are missing or null
        REQUIRED_FIELDS
            .asSequence()
            .filter { obj.get(it) == null || obj.get(it).isJsonNull }
            .forEach { Timber.d("Required Field Not Found: %s", it) }

        val decoded = GSON.fromJson(obj, ModelHyperItemBase::class.java)

        // Seconds to milliseconds, e.g. 60 becomes 60000; this must happen before the isNew check
        // and before dejavu copies the value.
        decoded.timestamp *= 1000

        // Throws if the item has no location.
        val location = decoded.location!!

        if (obj.has(KEY_TITLE))
            location.title = obj.get(KEY_TITLE).asString

        // Combined "lat,lon" string, e.g. 1.5 and 2.5 give "1.5,2.5".
        location.latLng = "${location.latitude},${location.longitude}"

        // The cast fails if payload is missing or is not an object.
        val payload = obj.get(KEY_PAYLOAD) as JsonObject

        val type = decoded.type
        location.type = type

        // Copies the item uri into the payload so that the nested model decodes it too.
        payload.addProperty("uri", decoded.uri)

        if (type == "flirt") {
            val zenreNix = GSON.fromJson(payload, ModelHyperZenreNix::class.java)
            zenreNix.message = zenreNix.message!!
                .replace(REGEX_WHITESPACE, "")
                .replace(REGEX_MULTILINE, "$1")

            decoded.zenreNix = zenreNix
            zenreNix.gender = zenreNix.gender ?: "undefined"
            decoded.gender = zenreNix.gender

            decoded.for_gender = zenreNix.for_gender
            // New means under one day old: 1000*60*60*24 = 86400000 ms.
            zenreNix.isNew = currentTimeMillis - decoded.timestamp < 1000 * 60 * 60 * 24
        }

        else if (type == "djv") {
            val dejavu: ModelHyperDejavu = GSON.fromJson(payload, ModelHyperDejavu::class.java)
            dejavu.timestamp = decoded.timestamp

            decoded.dejavu = dejavu
            decoded.age = dejavu.age
            dejavu.gender = dejavu.gender ?: "undefined"
            decoded.gender = dejavu.gender
        }

        else throw RuntimeException("Unknown item type: $type")


        return decoded
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_PAYLOAD = "payload"

        private val REQUIRED_FIELDS = listOf("type")

        // Note: Has the DejaVu Deserializer inside
        val GSON: Gson by lazy {
            GsonBuilder().apply {
                // skip fields declared by RealmObject
                setExclusionStrategies(object : ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        // Keeps Realm's own base-class fields out of parsing.
                        return f.declaringClass == RealmObject::class.java
                    }

                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return false
                    }
                })

                // JSON keys are read in snake_case, e.g. a field isNew reads the key is_new.
                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

                registerTypeAdapter(ModelHyperDejavu::class.java, HyperDejavuDeserializer())
            }.create()
        }
    }
}
