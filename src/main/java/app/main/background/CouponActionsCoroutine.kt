/*
 * Fetches the user's credit data from the server and stores the balance, direct-message price and
 * subscription end in the subscription preferences. It then broadcasts those stored values on the
 * default EventBus.
 */
package app.main.background

import api.Subscription
import app.event.CreditBalanceEvent
import de.tallator.bibflirt.network.MyRetrofit
import timber.log.Timber

/**
 * MenuFragment.performActions() korutinos turinys: pyyta kreditus, iraso balansa, zinutes kaina ir
 * prenumerata i Subscription.userPrefs, paskelbia CreditBalanceEvent su issaugotomis reiksmemis.
 */
internal suspend fun couponActions() {
    Timber.d("coupon actions launch")
    val secured = MyRetrofit.getApi().getCredits()
    Timber.d("coupon actions response %s", secured)
    val editor = Subscription.getUserPrefs().edit()
    editor.putInt("credits", secured.balance)
    editor.putInt("direct_msg_price", secured.direct_message_price)
    Subscription.applySubscription(editor, secured.subscribed_until)
    editor.apply()

    // apply() updates the in-memory preferences at once, so these reads return the values just
    // written; a missing key would read as 0.
    val userPrefs = Subscription.getUserPrefs()
    org.greenrobot.eventbus.EventBus.getDefault().post(
        CreditBalanceEvent(
            userPrefs.getInt("credits", 0),
            userPrefs.getInt("direct_msg_price", 0)
        )
    )
}
