/*
 * Refreshes the stored credit balance when the network check passes. It asks the application to
 * fetch counters, loads credits from the API, and writes the balance, the direct message price and
 * the expiration through one editor. It then posts both numbers as a CreditBalanceEvent.
 */
package de.tallator.bibflirt.ui.payments

import api.Subscription
import app.core.AppContextHolder
import app.core.AppScope
import app.core.PriceFormatter
import app.event.CreditBalanceEvent
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

suspend fun updateBalance() {
    if(!PriceFormatter.instance.isNetworkConnected()) return

    val context = AppContextHolder.application
    val main = context as ApplicationMain
    main.fetchCounters()
    val response = MyRetrofit.api.getCredits()
    val preferences = response.balance
    val directMsgPrice = response.direct_message_price
    val expiration = response.subscribed_until
    // The first apply is Kotlin's scope function, so applySubscription adds to the same editor
    // before the editor's own apply() stores all the values together.
    Subscription.forUser.edit()
        .putInt("credits", preferences)
        .putInt("direct_msg_price", directMsgPrice)
        .apply { Subscription.applySubscription(this, expiration) }
        .apply()
    EventBus.getDefault().post(CreditBalanceEvent(preferences, directMsgPrice))
}
