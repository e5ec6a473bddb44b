/*
 * Stores a received configuration string and applies it. The string is parsed into ModelConfig
 * with Utils.gson, passed to updateConfigKoin and posted on the default EventBus. saveConfig also
 * records the change time and clears BaseUrlProvider.cachedBaseUrl before applying.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import androidx.core.content.edit
import com.google.gson.JsonSyntaxException
import de.tallator.bibflirt.di.updateConfigKoin
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object Config : KoinComponent {
    private val context: Context by inject()

    @JvmStatic
    fun saveConfig(configString: String) {
        Prefs.getSharedPrefs().edit {
            putString("config_file", configString)
            putString("conig_lastchange", DateTime()
                    .toString("yyyy-MM-dd'T'HH:mm:ss"))
        }
        app.core.BaseUrlProvider.cachedBaseUrl = null // Remove the chached URL

        applyConfig(configString)
    }

    fun applyConfig(string: String): ModelConfig {
        var config: ModelConfig
        try {
            config =
                Utils.gson.fromJson(string, ModelConfig::class.java)
        } catch (e: JsonSyntaxException) {
            // After a syntax error, three keys are removed and parsing is tried once more. Input
            // that is not a JSON object, or a second failure, throws to the caller.
            Timber.d(e)

            // Try again without some fields
            val json = JSONObject(string)

            // Remove "payment_screen_strategies"
            json.remove("payment_screen_strategies")

            // Remove "split_group"
            json.remove("split_group")

            // Remove "ads"
            json.remove("ads")

            config = Utils.gson.fromJson(json.toString(), ModelConfig::class.java)
        }

        updateConfigKoin(config)

        EventBus.getDefault().post(config)

        return config
    }
}
