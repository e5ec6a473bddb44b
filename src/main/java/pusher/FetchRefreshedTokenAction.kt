/*
 * Fetches the credit balance on the IO dispatcher and stores the balance, the direct message price
 * and the subscription end together in the per-user preferences. It then flags a logged-in user in
 * the app-wide file. Next it fetches the config for the device's language, country code and device
 * id. Only when that JSON has update set to true is the config cached and a ProgressEvent(0)
 * posted.
 */
package pusher

import analytics.ConfigCache
import androidx.core.content.edit
import tracking.async.IoDispatcher
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.phone.ProgressFragment
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import util.UtilsAndroid

/**
 * Stores the user's credits and subscription, then reloads the config data.
 */
class FetchRefreshedTokenAction(private val callback: HttpClients.RefreshAccessTokenInterceptor) {

    suspend operator fun invoke() {
        withContext(IoDispatcher.dispatcher) {
            val credits = MyRetrofit.getApiService().getCredits()
            AppConfig.getForUser().edit {
                putInt("credits", credits.balance)
                putInt("direct_msg_price", credits.direct_message_price)
                // Stages the end time into this same editor, so all three values go out in one
                // apply. The old end time it compares against is read before that apply.
                AppConfig.putSubscribedUntil(this, credits.subscribed_until)
            }
            AppConfig.getForAll().edit { putBoolean("LOGGEDINUSER", true) }
            // When two dispatchers are added in a coroutine context, the right-hand one replaces
            // the left, so this block runs on the main thread.
            withContext(IoDispatcher.dispatcher + Dispatchers.Main.immediate) {
                MyRetrofit.getApiService().run {
                    fetchConfig(
                        null,
                        Locale.getDefault().language,
                        Locations.instance.getCountryCode(),
                        UtilsAndroid.uniqueDeviceId
                    ).let { configJson ->
                        if (JSONObject(configJson).optBoolean("update")) {
                            // A config whose update is missing or false is not saved. JSONObject
                            // throws on text that is not an object, and that error leaves invoke.
                            ConfigCache.instance.save(configJson)
                            EventBus.getDefault().post(ProgressFragment.ProgressEvent(0))
                        }
                    }
                }
            }
        }
    }
}
