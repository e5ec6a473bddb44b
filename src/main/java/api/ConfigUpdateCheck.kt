/*
 * Fetches the server config for the device language, country code and device id. Only when the
 * JSON has "update" set to true does it store the raw string with ConfigManager and pass
 * ProgressFragment.ProgressEvent(0) to ke.b_2.b().e.
 */
package api

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.ProgressFragment
import app.core.PriceFormatter
import app.core.ConfigManager
import org.json.JSONObject
import java.util.Locale

class ConfigUpdateCheck {
    suspend fun run() {
        val lang = Locale.getDefault().language
        val paramString =
            MyRetrofit.getApi().getConfigString(null, lang, Locations.getCountryCode(), PriceFormatter.getDeviceId())
        val config = JSONObject(paramString)
        val needUpdate = config.optBoolean("update")
        if (needUpdate) {
            ConfigManager.saveConfig(paramString)
            ke.b_2.b().e(ProgressFragment.ProgressEvent(0))
        }
    }
}
