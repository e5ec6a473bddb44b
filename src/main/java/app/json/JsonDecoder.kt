package app.json

import de.tallator.bibflirt.utils.Utils
import logging.AppLog

/**
 * Reads a JSON error body (e.g. CountersErrorBody of a 403 from the message endpoints) with the
 * app's Gson. A missing, blank or unreadable body gives a default-constructed instance, so callers
 * can test its fields without null checks.
 */
class JsonDecoder {

    fun <T> decode(cls: Class<T>, json: String?): T {
        val parsed: T? = try {
            if (json.isNullOrBlank()) null else Utils.gson.fromJson(json, cls)
        } catch (e: Exception) {
            AppLog.w(e, "couldn't decode %s", cls.simpleName)
            null
        }
        return parsed ?: cls.getDeclaredConstructor().newInstance()
    }
}
