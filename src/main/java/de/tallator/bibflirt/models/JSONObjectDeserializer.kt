/*
 * Gson deserializer that turns a JSON element into an org.json JSONObject by serializing the
 * element to text and parsing that text again.
 */
package de.tallator.bibflirt.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

class JSONObjectDeserializer : JsonDeserializer<JSONObject> {
    override fun deserialize(
        je: JsonElement,
        type: Type,
        jdc: JsonDeserializationContext
    ): JSONObject {
        return try {
            JSONObject(je.toString())
        } catch (e: JSONException) {
            // A non-object element, such as an array or a primitive, fails JSONObject parsing and
            // reaches Gson as a JsonParseException.
            throw JsonParseException(e)
        }
    }
}
