/*
 * Fetches the app config with the stored change stamp, language, country code and device id, then
 * saves it only when the reply says it changed.
 */
package app.core

import android.os.Build
import android.widget.Toast
import api.Locations
import api.Subscription
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale
import de.tallator.bibflirt.R
import timber.log.Timber

suspend fun setupConfig() {
	try {
		val configLastChange = Subscription.getAppPrefs().getString("conig_lastchange", null)
		Timber.d("setupConfig6")
		// A null body leaves everything unchanged; a body that is not valid JSON makes JSONObject
		// throw, and that error propagates.
		MyRetrofit.api.getConfig(configLastChange, Locale.getDefault().language, Locations.getCountryCode(), PriceFormatter.getDeviceId()).body()?.also { json ->
			if(JSONObject(json).optBoolean("update")) {
				PriceFormatter.checkLatestVersion(PriceFormatter.instance, ConfigManager.saveConfig(json))
			}
		}
	} catch(e: NoSuchMethodException) {
		val message = PriceFormatter.instance.getString(R.string.wrong_arch, Build.SUPPORTED_ABIS.joinToString())
		withContext(Dispatchers.Main.immediate) {
			message.toast(Toast.LENGTH_LONG)
		}
		throw RuntimeException(e)
	}
}
