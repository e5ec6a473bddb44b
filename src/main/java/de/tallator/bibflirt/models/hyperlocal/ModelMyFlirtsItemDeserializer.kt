/*
 * Turns one flirt list JSON object into a ModelMyFlirtsItem: a shared Gson parses the base fields,
 * then location is completed and the nested payload is parsed as a dejavu or a love note according
 * to type. The item uri is copied into the payload first, so the nested object carries it too.
 */
package de.tallator.bibflirt.models.hyperlocal

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull

import logging.Logger

import java.lang.reflect.Type

class ModelMyFlirtsItemDeserializer : JsonDeserializer<ModelMyFlirtsItem> {

  companion object {

    private const val KEY_TITLE = "title"

    private const val KEY_PAYLOAD = "payload"

    private val requiredFields = listOf(
      "type"
    )
  }

  override fun deserialize(
    je: JsonElement,
    type: Type,
    jdc: JsonDeserializationContext
  ): ModelMyFlirtsItem {
    val jo = je.asJsonObject

    // Missing required fields are only logged; parsing continues.
    val missingFields = requiredFields.asSequence().filter { jo.get(it) == null || jo.get(it) is JsonNull }

    missingFields.forEach { Logger.error("Required Field Not Found: %s", it) }

    val item = HyperItemBaseDeserializer.GSON.fromJson(jo, ModelMyFlirtsItem::class.java)
    // Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000, as instant reads epoch
    // millis.
    item.timestamp = item.timestamp * 1000
    // A missing location throws here.
    val location = item.location!!

    if (jo.has(KEY_TITLE)) {
      location.title = jo.get(KEY_TITLE).asString
    }
    // E.g. latitude 52.5 and longitude 13.4 give "52.5,13.4".
    location.latLng = "${location.latitude},${location.longitude}"

    val payload = jo.getAsJsonObject(KEY_PAYLOAD)

    val itemType = item.type

    payload.addProperty(ModelMyFlirtsItem.KEY_URI, item.uri)

    when (itemType) {
      ModelMyFlirtsItem.TYPE_DEJAVU -> {
        Logger.debug("djv type")

        val dejavu = HyperItemBaseDeserializer.GSON.fromJson(
          payload,
          ModelHyperDejavu::class.java
        )
        dejavu.timestamp = item.timestamp
        item.dejavu = dejavu
        item.age = dejavu.age
        item.gender = dejavu.gender
      }
      ModelMyFlirtsItem.TYPE_LOVE_NOTE -> {
        Logger.debug("love note type")

        val note = HyperItemBaseDeserializer.GSON.fromJson(
          payload,
          ModelMyFlirtsNote::class.java
        )

        // Remove whitespace

        val message = note.message!!
        val replaceFirst = REGEX_WHITESPACE
          .replace(message, "")
        // $1 keeps only the first capture group of each REGEX_MULTILINE match.
        note.message =
          REGEX_MULTILINE.replace(replaceFirst, "$1")

        item.note = note
        item.gender = note.gender
        item.for_gender = note.for_gender
      }
      else -> {
        Logger.debug("unknown type")

        // Unknown types abort the whole parse; the exception propagates to the caller.
        throw RuntimeException("Unknown item type: $itemType")
      }
    }

    return item
  }
}
