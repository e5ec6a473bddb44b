/*
 * Requests the remote config, sending the stored last-change value, the device language, the push
 * token and the device ID. The version check runs only when the reply asks for an update.
 */
package app.util

import analytics.ConfigParser
import android.os.Build
import android.widget.Toast
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import org.json.JSONObject
import pusher.AppConfig
import pusher.PushManager
import java.util.Locale

suspend fun setupConfigCoroutine() {
    try {
        val configLastChange =
            AppConfig.sharedPreferences().getString("conig_lastchange", null)

        Logger2.log("setupConfig6")

        val configResponse = MyRetrofit.apiCoroutine().fetchConfigResponse(
            configLastChange, Locale.getDefault().language, PushManager.token(), AppContext2.getDeviceId()
        )

        // A null body yields null, which is not true, so nothing runs. A malformed body throws out
        // of the function, since only NoSuchMethodException is caught.
        if (configResponse.b?.let { JSONObject(it).optBoolean("update") } == true) {
            val jsonObject = ConfigParser.parse(configResponse.b!!.toString())
            AppContext2.checkLatestVersion(jsonObject)
        }

    } catch (e: NoSuchMethodException) {
        val errorMessage: String = AppContext2.getInstance().resources.getString(
            R.string.wrong_arch,
            Build.SUPPORTED_ABIS.joinToString()
        )

        // A Toast must be shown on the main thread. After the toast, the error is rethrown wrapped
        // in a RuntimeException.
        withContext(Dispatchers.Main.immediate) {
            Toast.makeText(AppContext2.getInstance(), errorMessage, Toast.LENGTH_LONG).show()
        }
        throw RuntimeException(e)
    }
}
