package de.tallator.bibflirt.payment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.payment.ConsumableType
import app.payment.PaywallSource
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.directMessage
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.openedScreen
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Credits: the paywalls for credit packages. */
@RunWith(RobolectricTestRunner::class)
class CreditsJobsTest {

    /** A man with Boost past his daily messages gets the credits paywall with Play's prices; buying stays unpaid. */
    @Test
    fun creditsPaywallListsThePackagesAndBuyingStaysUnpaid() {
        val a = account("Adam")
        a.call("POST", "api2/profile", """{"gender":"male","interestedin":"male"}""")      // no match of the day, whose message is free
        a.call("POST", "api3/payment/coupon?code=BOOSTWEEK", "{}")
        repeat(2) { directMessage(a, account("Cleo$it"), "Hi") }      // Boost's two messages a day for men
        val opened = paywallAtTheMessageLimit(a)
        assertEquals(ConsumableType.ADDITIONAL_MESSAGES, opened.getSerializableExtra("consumable_type"))
        val iab = launch<IabActivity>(opened)
        waitUntil("the message packages with Play's prices") { texts(iab.findViewById(R.id.iab_package_btns)).contains("5, messages, €7.99") }
        assertFalse(texts(iab.findViewById(R.id.iab_package_btns)).contains("reveals"))
        waitUntil("the app's billing message") { iab.findViewById<View>(R.id.billingErrorTv).visibility == View.VISIBLE }
        assertEquals(0, a.call("GET", "standin/purchases")["list"].asJsonArray.size())
        assertEquals(0, a.call("GET", "api3/payment/account/credits")["balance"].asInt)
    }
}

/** A credits rule in a JVM of its own (the app keeps the signed-in user's Boost process-wide). */
@RunWith(RobolectricTestRunner::class)
class CreditsRoutingTest {
    /** Rule: the same call site opens the Boost paywall (subscriptions, no credit packages) for a user without Boost. */
    @Test
    fun withoutBoostTheMessageLimitOpensTheBoostPaywall() {
        val a = account("Anna")
        a.call("POST", "api2/profile", """{"interestedin":"male"}""")
        repeat(3) { directMessage(a, account("Cleo$it"), "Hi") }
        val opened = paywallAtTheMessageLimit(a)
        assertEquals(PaywallSource.MESSAGES, opened.getSerializableExtra("boost_reason"))
        val iab = launch<IabActivity>(opened)
        waitUntil("Boost's packages with Play's prices") { texts(iab.findViewById(R.id.iab_package_btns)).contains("€6.99") }
        assertFalse(texts(iab.findViewById(R.id.iab_package_btns)).contains("messages"))
    }
}

/** [a] (out of daily messages) writes to a new person; the paywall the app opens for it. */
private fun paywallAtTheMessageLimit(a: Account): Intent {
    val main = logIn(a)
    val dm = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java).putExtra("extra_user_id", account("Bea").id))
    waitUntil("the profile") { dm.findViewById<TextView>(R.id.text).text.isNotEmpty() }
    dm.findViewById<EditText>(R.id.editText).setText("Hi Bea")
    tap(dm.findViewById(R.id.sendBtn))
    return openedScreen(dm, IabActivity::class.java)
}
