/*
 * Turns a profile JSON object into a ModelProfile in two stages. First the shared Gson instance
 * reads the plain fields, then the raw JSON is walked again for fields that need extra handling.
 * In that second stage pictures become a sparse array keyed by list position, birthdate is parsed
 * from text, size is clamped to resource bounds, and body art labels are paired with translations.
 * If the first read fails, it is retried once without sizeincm.
 */
package de.tallator.bibflirt.models

import androidx.collection.SparseArrayCompat
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import de.tallator.bibflirt.R
import logging.AppLog
import io.realm.RealmObject
import app.core.AppContextHolder
import app.core.TimeFormatter
import java.lang.reflect.Type

@Suppress("SpellCheckingInspection")
class ModelProfileDeserializer : JsonDeserializer<ModelProfile> {

    override fun deserialize(json: JsonElement, typeOfT: Type, jsonContext: JsonDeserializationContext): ModelProfile {

        val res: ModelProfile = try {
            GSON.fromJson(json, ModelProfile::class.java)
        } catch (ex: Exception) {
            // retry without the size field
            try {
                val x = json.asJsonObject
                // This removes the key from the same object read below, so the size step later
                // finds no sizeincm and is skipped.
                x.remove("sizeincm")
                GSON.fromJson(x, ModelProfile::class.java)
            } catch (ex2: Exception) {
                // A second failure logs the raw JSON and rethrows, so the caller sees the
                // exception.
                AppLog.logTree.log(json.toString())
                throw ex2
            }
        }
        val j = json.asJsonObject

        // A timestamp of 0 after reading is replaced with the current time in milliseconds.
        if (res.timestamp == 0L) res.timestamp = System.currentTimeMillis()

        if (j.has("pictures")) {
            val srcList = j.get("pictures").asJsonArray
            // Six is only the starting capacity; a list of 8 pictures gives keys 0 to 7.
            val list = SparseArrayCompat<ModelPicture>(6)

            (0 until srcList.size()).forEach {
                val pic = GSON.fromJson(srcList.get(it), ModelPicture::class.java)
                list.put(it, pic)
            }

            res.pictures = list
        } else {
            res.pictures = SparseArrayCompat(6)
        }


        if (j.get("birthdate") is JsonPrimitive) {
            res.birthdate = TimeFormatter.parseLocalDate(j.get("birthdate").asString)
        }
        // A null size is skipped like an absent one.
        if (j.get("sizeincm") is JsonPrimitive) {
            try {
                // A non-integer value leaves the size read by Gson in place.
                res.sizeincm = j.get("sizeincm").asInt
            } catch (nfe: NumberFormatException) {
            }

            // Out-of-range sizes are pulled to the nearest bound from resources, e.g. below
            // min_height becomes min_height; 0 means no size set and stays 0.
            if (res.sizeincm != 0) res.sizeincm = res.sizeincm.coerceIn(
                AppContextHolder.getApplication().resources.getInteger(R.integer.min_height),
                AppContextHolder.getApplication().resources.getInteger(R.integer.max_height)
            )
        }

        val bodyartModels = ArrayList<Translation>()

        // A null list is read like an absent one.
        val bodyarts = j.get("bodyarts")?.takeUnless { it.isJsonNull }
        val bodyartLabels = ArrayList<String>()
        // Each label goes into bodyarts whether or not it has a translation, while bodyArtModels
        // only gets labels found in Translations.bodyarts, so the two lists can differ in length.
        bodyarts?.asJsonArray?.let { 0 until it.size() }?.forEach {
            val bodyart = bodyarts.asJsonArray.get(it).asString
            bodyartLabels += bodyart
            val d = Translations.bodyarts[bodyart]
            if (d != null)
                bodyartModels += Translation(
                    name = bodyart,
                    transName = d
                )
        }

        res.bodyarts = bodyartLabels


        res.bodyArtModels = bodyartModels

        return res
    }

    companion object {

        /**
         * Built on first use. Fields declared on RealmObject itself are skipped, and camelCase
         * field names map to lower-case underscore keys, so profilePicture reads profile_picture.
         */
        val GSON: Gson by lazy {
            GsonBuilder().run {
                setExclusionStrategies(object : ExclusionStrategy {
                    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
                    override fun shouldSkipField(f: FieldAttributes): Boolean =
                        f.declaringClass == RealmObject::class.java
                })
                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                create()
            }
        }
    }

}
