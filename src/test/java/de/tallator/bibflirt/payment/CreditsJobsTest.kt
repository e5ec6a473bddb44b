package de.tallator.bibflirt.payment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.payment.ConsumableType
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 31 for credits (shared/JOBS.md): the paywalls for credit packages. */
@RunWith(RobolectricTestRunner::class)
class CreditsJobsTest {

    /** A man with Boost past his daily messages gets the credits paywall with Play's prices; buying stays unpaid. */
    @Test
    fun creditsPaywallListsThePackagesAndBuyingStaysUnpaid() {
        val a = account("Adam"); val b = account("Bea")
        a.call("POST", "api2/profile", """{"gender":"male","interestedin":"male"}""")      // no match of the day, whose message is free
        a.call("POST", "api3/payment/coupon?code=BOOSTWEEK", "{}")
        repeat(2) { directMessage(a, account("Cleo$it"), "Hi") }      // Boost's two messages a day for men
        val main = logIn(a)
        val dm = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java).putExtra("extra_user_id", b.id))
        waitUntil("the profile") { dm.findViewById<TextView>(R.id.text).text.isNotEmpty() }
        dm.findViewById<EditText>(R.id.editText).setText("Hi Bea")
        tap(dm.findViewById(R.id.sendBtn))
        val opened = openedScreen(dm, IabActivity::class.java)
        assertEquals(ConsumableType.ADDITIONAL_MESSAGES, opened.getSerializableExtra("consumable_type"))
        val iab = launch<IabActivity>(opened)
        waitUntil("the packages with Play's prices") { texts(iab.findViewById(R.id.iab_package_btns)).contains("€7.99") }
        waitUntil("the app's billing message") { iab.findViewById<View>(R.id.billingErrorTv).visibility == View.VISIBLE }
        assertEquals(0, a.call("GET", "standin/purchases")["list"].asJsonArray.size())
        assertEquals(0, a.call("GET", "api3/payment/account/credits")["balance"].asInt)
    }
}
