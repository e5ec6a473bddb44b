/*
 * Suspends on the credits request, stores the balance, direct-message price and subscription end
 * in the user's preferences, then posts a CreditsUpdateEvent built from the values read back from
 * those preferences. If the request throws, nothing is stored and no event is posted.
 */
package app.zenrenix

import androidx.core.content.edit
import bus.RxBus
import de.tallator.bibflirt.network.MyRetrofit
import events.CreditsUpdateEvent
import pusher.AppConfig
import timber.log.Timber

suspend fun creditsFetchCoroutine() {
    Timber.d("coupon actions launch")
    val response = MyRetrofit.api.getCredits()
    Timber.d("coupon actions response %s", response)
    AppConfig.getForUser().edit {
        putInt("credits", response.balance)
        putInt("direct_msg_price", response.direct_message_price)
        AppConfig.putSubscribedUntil(this, response.subscribed_until)
    }
    val preferences = AppConfig.getForUser()
    RxBus.getDefault().post(
        CreditsUpdateEvent(preferences.getInt("credits", 0), preferences.getInt("direct_msg_price", 0))
    )
}
