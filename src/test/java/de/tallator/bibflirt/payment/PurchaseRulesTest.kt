package de.tallator.bibflirt.payment

import android.content.Intent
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
