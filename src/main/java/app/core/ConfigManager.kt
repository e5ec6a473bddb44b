/*
 * Holds the app's current config and turns JSON strings into ModelConfig objects. saveConfig
 * writes the raw string and a time stamp to appPrefs and clears BaseUrlProvider's cached URL so
 * the next getBaseUrl call rebuilds it, then parses. Parsing uses Gson and retries once without
 * three fields after a syntax error. The parsed result is merged into the held config when one is
 * set, then posted on the default EventBus.
 */
package app.core

import api.appPrefs
import com.google.gson.JsonSyntaxException
import de.tallator.bibflirt.models.ModelConfig
import org.greenrobot.eventbus.EventBus as EventDispatcher
import java.time.Instant
import logging.AppLog
import org.json.JSONObject

object ConfigManager {
    /** The config in use (set by the Hilt graph from the stored or bundled config). */
    @JvmField
    var config: ModelConfig? = null

    var currentConfig: ModelConfig?
        get() = config
        set(value) {
            config = value
        }

    /** Parses a config string (see loadConfig). */
    @JvmStatic
    fun parse(configString: String): ModelConfig = loadConfig(configString)

    fun saveConfig(configString: String): ModelConfig {
        val editor = appPrefs.edit()
        editor.putString("config_file", configString)
        editor.putString("conig_lastchange", Instant.now().toString())
        editor.apply()

        // invalidate BaseUrlProvider
        BaseUrlProvider.cachedBaseUrl = null

        return loadConfig(configString)
    }

    /**
     * A null result from Gson, which it gives for empty input, makes the !! throw; a second parse
     * failure also propagates to the caller.
     */
    private fun loadConfig(configString: String?): ModelConfig {
        val newConfig = (try {
            AppUtils.getGson().fromJson(configString, ModelConfig::class.java)
        } catch (e: JsonSyntaxException) {
            AppLog.logger.error(null, e)

            // retry without the fields that may not parse
            val jsonObject = JSONObject(configString)
            jsonObject.remove("payment_screen_strategies")
            jsonObject.remove("split_group")
            jsonObject.remove("ads")
            AppUtils.getGson().fromJson(jsonObject.toString(), ModelConfig::class.java)
        })!!

        // When no config is held yet, the new one is only posted and returned, not stored here.
        currentConfig?.update(newConfig)
        EventDispatcher.getDefault().post(newConfig)
        return newConfig
    }
}
