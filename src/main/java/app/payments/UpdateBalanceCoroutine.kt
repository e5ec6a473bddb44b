/*
 * Only when a network is available, fetches credits and stores the balance, direct-message price
 * and subscription end in per-user preferences. It then posts them as BalanceUpdateEvent.
 */
package app.payments

import app.events.BalanceUpdateEvent
import app.util.NetworkUtils
import de.tallator.bibflirt.network.MyRetrofit
import org.greenrobot.eventbus.EventBus
import pusher.AppConfig

suspend fun updateBalance() {
    if (!NetworkUtils.isNetworkConnected()) return
    val credits = (MyRetrofit.apiService().getCredits())
    val editor = AppConfig.getForUser().edit()
        .putInt("credits", credits.balance)
        .putInt("direct_msg_price", credits.direct_message_price)
    AppConfig.putSubscribedUntil(editor, credits.subscribed_until)
    editor.apply()
    EventBus.getDefault().post(BalanceUpdateEvent(credits.balance, credits.direct_message_price))
}
