package de.tallator.bibflirt.payment

import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.deviceWithoutCustomTabs
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.openedScreen
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.offer.OfferActivity
import de.tallator.bibflirt.ui.payments.BoostActivity
import de.tallator.bibflirt.ui.payments.BoostFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.waitUntil
import app.core.PreferencesStore
import app.core.PriceFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.setSubscribedUntil

/** Buying Boost with Play set to paid (by this test alone): the backend registers it, the app shows the subscriber's screen. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRulesTest {
    @Test
    fun boughtBoostIsRegisteredAndShown() {
        BillingClient.testPurchase = java.util.function.Function { sku -> Purchase("""{"orderId":"GPA.${sku.sku}","packageName":"de.tallator.bibflirt",
            "productId":"${sku.sku}","purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"paid-${System.nanoTime()}","autoRenewing":true}""", "") }
        val a = account("Bella")
        val main = logIn(a)
        val boost = launch<BoostActivity>(Intent(main, BoostActivity::class.java))
        lateinit var pitch: BoostFragment
        waitUntil("the Boost pitch") { boost.supportFragmentManager.fragments.filterIsInstance<BoostFragment>().firstOrNull()?.also { pitch = it }?.view != null }
        tap(pitch.requireView().findViewById(R.id.button_boost))
        val iab = launch<IabActivity>(openedScreen(boost, IabActivity::class.java))
        waitUntil("the packages") { shows(iab, "€6.99") }
        tap(iab.findViewById(R.id.iab_package_0_btn))
        waitUntil("the paywall closed as bought") { iab.isFinishing }
        assertTrue(a.call("GET", "api3/payment/account/credits")["subscribed_until"].asLong > System.currentTimeMillis() / 1000 + 6 * 86400)
        val again = launch<BoostActivity>(Intent(main, BoostActivity::class.java))
        waitUntil("the subscriber's Boost overview") { again.supportFragmentManager.findFragmentByTag("BoostedOverview") is DialogFragment }
        assertTrue(again.supportFragmentManager.fragments.none { it is BoostFragment })
    }
}

/** The rules after a purchase: subscription expiry and the offer cycle. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionRulesTest {
    @Test
    fun lapsedSubscriptionGetsTheReactivationOffer() {
        val a = account("Lia")
        setSubscribedUntil(a.id, System.currentTimeMillis() / 1000 - 86400)
        val main = logIn(a)
        val boost = launch<BoostActivity>(Intent(main, BoostActivity::class.java))
        waitUntil("the non-subscriber's Boost pitch") { boost.supportFragmentManager.fragments.any { it is BoostFragment } }
        val offer = launch<OfferActivity>(PriceFormatter.instance.getIntentForRedirect("reactivate"))
        waitUntil("the reactivation offer at half price") { shows(offer, "1 month for only €9.99") }
    }

    @Test
    fun leavingThePaywallOpensTheOfferEveryOtherTime() {
        deviceWithoutCustomTabs()
        val main = logIn(account("Cleo"))
        shadowOf(main.application).setUnbindServiceShouldThrowIllegalArgument(true)   // as on a device: the never-bound Custom Tabs service
        fun leave() {
            val paywall = Robolectric.buildActivity(IabActivity::class.java, IabActivity.createIntent(main).putExtra("payment_for", 3)).setup()
            waitUntil("the packages") { shows(paywall.get(), "€6.99") }
            paywall.pause().stop().destroy()
        }
        leave()   // the stand-in's config, offers 1 and offer_delay 1: every other paywall left, from the first on
        assertEquals("free", openedScreen(main, OfferActivity::class.java).getStringExtra("offer_type"))
        leave()
        waitUntil("the second paywall left counted") { runBlocking { PreferencesStore.forUser.data.first()[PreferencesStore.iabCancelledCount] } == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == OfferActivity::class.java.name })
    }
}
