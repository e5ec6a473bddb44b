package de.tallator.bibflirt.payment

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import api.Subscription
import app.menu.BoostCouponDialog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.reopenClickGates
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.ui.payments.BoostActivity
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.dialogs.DialogFragmentCouponCode
import de.tallator.bibflirt.ui.offer.OfferActivity
import de.tallator.bibflirt.ui.payments.BoostFragment
import de.tallator.bibflirt.waitForStarted
import app.core.PriceFormatter
import android.view.View
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.MenuFragment
import boost.overview.BoostedOverviewDialog
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Payment jobs: Boost and credits, history, offers, coupons, paywalls. */
@RunWith(RobolectricTestRunner::class)
class PaymentJobsTest {

    /** The app's click gates are process-wide and reopen on a delayed post: let them reopen before the next test. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun redeemCouponFromTheMenu() {
        val a = account("Cora")
        val main = tab(logIn(a), 4)
        lateinit var menu: MenuFragment
        waitUntil("the menu") { main.supportFragmentManager.fragments.filterIsInstance<MenuFragment>().firstOrNull()?.also { menu = it }?.view != null }
        tap(menu.requireView().findViewById(R.id.moreBtn))
        waitUntil("the more choices") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val more = menu.childFragmentManager.findFragmentByTag(BoostCouponDialog::class.java.name) as BoostCouponDialog
        (more.dialog as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        lateinit var coupon: DialogFragmentCouponCode
        waitUntil("the coupon dialog") { (main.supportFragmentManager.findFragmentByTag(DialogFragmentCouponCode::class.java.name) as DialogFragmentCouponCode?)?.also { coupon = it }?.view != null }
        coupon.binding.couponEt.setText("NOSUCHCODE")
        tap(coupon.binding.nextBtn)
        waitUntil("the app's error") { coupon.binding.errorTv.text.contains("does not exist") }
        coupon.binding.couponEt.setText("welcome10")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))   // the dialog's buttons take one tap per 500 ms
        tap(coupon.binding.nextBtn)
        waitUntil("the credits refreshed") { Subscription.getUserPrefs().getInt("credits", 0) == 10 }
        assertEquals(10, a.call("GET", "api3/payment/account/credits")["balance"].asInt)
        waitUntil("the coupon's dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title)?.text == "10 Credits" }
    }

    @Test
    fun boostOverviewShowsThePurchaseHistory() {
        val a = account("Dora")
        a.call("POST", "api3/payment/coupon?code=WELCOME10", "{}")
        val boost = launch<BoostActivity>(Intent(logIn(a), BoostActivity::class.java))
        tap(boost.binding.boostHistory)
        waitUntil("the coupon's credits in the history") { shows(boost, "coupon") }
    }

    @Test
    fun paywallOpensWithinTheSession() {
        val main = logIn(account("Pia"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))   // the stand-in's config: within_session after 1800 s
        var paywall: Intent? = null
        waitUntil("the paywall") {
            paywall = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == IabActivity::class.java.name } ?: paywall
            paywall != null
        }
        assertEquals(13, paywall!!.getIntExtra("payment_for", 0))
    }

    @Test
    fun boostPaywallShowsThePackagesAndBuyingStaysUnpaid() {
        val a = account("Bea")
        val boost = launch<BoostActivity>(Intent(logIn(a), BoostActivity::class.java))
        lateinit var pitch: BoostFragment
        waitUntil("the Boost pitch") { boost.supportFragmentManager.fragments.filterIsInstance<BoostFragment>().firstOrNull()?.also { pitch = it }?.view != null }
        tap(pitch.requireView().findViewById(R.id.button_boost))
        val opened = waitForStarted(boost)
        assertEquals(3, opened.getIntExtra("payment_for", 0))
        val iab = launch<IabActivity>(opened)
        waitUntil("the packages with Play's prices") { shows(iab, "€6.99") }
        tap(iab.findViewById(R.id.iab_package_0_btn))
        waitUntil("the app's billing message") { iab.findViewById<View>(R.id.billingErrorTv).visibility == View.VISIBLE }
        assertEquals(0, a.call("GET", "standin/purchases")["list"].asJsonArray.size())
        assertEquals(0L, a.call("GET", "api3/payment/account/credits")["subscribed_until"].asLong)
    }

    /** The paywall's close button shows once the config's countdown ran (0 s in the stand-in); it closes the paywall. */
    @Test
    fun paywallCloseButtonShowsAfterTheCountdownAndCloses() {
        val iab = launch<IabActivity>(IabActivity.createIntent(logIn(account("Lia"))))
        waitUntil("the close button") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            iab.findViewById<View>(R.id.noThanksBtn)?.visibility == View.VISIBLE
        }
        tap(iab.findViewById(R.id.noThanksBtn))
        waitUntil("the paywall closed") { iab.isFinishing }
    }

    @Test
    fun offerListsTheFreeWeekAndBuyingStaysUnpaid() {
        val a = account("Ola")
        logIn(a)
        val offer = launch<OfferActivity>(PriceFormatter.instance.getIntentForRedirect("offer"))
        waitUntil("the free week offer with Play's price") { shows(offer, "Boost for €6.99") }
        tap(offer.findViewById(R.id.offerBtn))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("the refused purchase leaves the offer open", offer.isFinishing)
        assertEquals(0, a.call("GET", "standin/purchases")["list"].asJsonArray.size())
        assertEquals(0L, a.call("GET", "api3/payment/account/credits")["subscribed_until"].asLong)
    }

    /** 33: the offer opened from a push and rotated opens no main screen on top; closing it still does. */
    @Test
    fun pushOfferRotatedOpensNoMainScreen() {
        val main = logIn(account("Rosa"))
        val offer = Robolectric.buildActivity(OfferActivity::class.java, PriceFormatter.instance.getIntentForRedirect("offer")).setup()
        waitUntil("the free week offer") { shows(offer.get(), "Boost for €6.99") }
        while (shadowOf(main).nextStartedActivity != null) Unit
        offer.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivity)
        offer.pause().stop().destroy()
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }
}

/** 32: with Boost (here from a coupon), in a JVM of its own: the subscriber state is process-wide. */
@RunWith(RobolectricTestRunner::class)
class BoostOverviewRotationTest {
    /** 32: a subscriber's Boost overview, rotated, comes back as the one overview and the screen lives on. */
    @Test
    fun boostOverviewOfASubscriberSurvivesARotation() {
        val a = account("Vera")
        a.call("POST", "api3/payment/coupon?code=BOOSTWEEK", "{}")
        val boost = Robolectric.buildActivity(BoostActivity::class.java, Intent(logIn(a), BoostActivity::class.java)).setup()
        waitUntil("the subscriber's Boost overview") { boost.get().supportFragmentManager.findFragmentByTag("BoostedOverview")?.view != null }
        boost.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val overviews = boost.get().supportFragmentManager.fragments.filterIsInstance<BoostedOverviewDialog>()
        assertEquals(1, overviews.size)
        assertTrue(overviews.single().dialog!!.isShowing)
    }
}
