package de.tallator.bibflirt.discovery

import android.app.Activity
import android.app.Application
import android.widget.EditText
import android.widget.ListView
import app.dialogs.BlockUserDialogFragment
import de.tallator.bibflirt.dialog
import de.tallator.bibflirt.pickEntry
import de.tallator.bibflirt.popupList
import androidx.appcompat.app.AppCompatActivity
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import androidx.test.core.app.ApplicationProvider
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.reopenClickGates
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.main.DejavuAdapter
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.match.MatchActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import com.google.android.gms.maps.model.LatLng
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

private fun at(a: Account, lat: Double, lng: Double = 13.405) = a.call("POST", "api2/tracking", """[{"coordinates":{"latitude":$lat,"longitude":$lng}}]""")

private fun has(v: View?, t: String): Boolean = v != null && v.isShown &&
    ((v is TextView && v.text.contains(t)) || (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it), t) }))

private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The people-stream cell of [main] that shows [name], after scrolling up to the newest people. */
private fun cell(main: MainActivity, name: String): View {
    var found: View? = null
    waitUntil("$name in the stream", 20_000) {
        views(main.window.decorView).filterIsInstance<RecyclerView>().filter { it.adapter is DejavuAdapter }.forEach { it.scrollToPosition(0) }
        shows(main, name)
        found = views(main.window.decorView).lastOrNull { (it.parent as? RecyclerView)?.adapter is DejavuAdapter && has(it, name) }
        found != null
    }
    return found!!
}

/** The screen of class [cls] that [from] opens, while time passes. */
private fun opened(from: Activity, cls: Class<*>): Intent {
    var found: Intent? = null
    waitUntil("${cls.simpleName} opened", 20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        found = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        found != null
    }
    return found!!
}

/** Anna and [name] (names differ between tests: they share one backend) crossed paths. */
private fun crossed(name: String): Pair<Account, Account> {
    val a = account("Anna"); val b = account(name)
    at(a, 52.52); at(b, 52.52)
    return a to b
}

/** Wink and match, area reveal, another's profile, from the people stream. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // later tests see earlier ones' people in the process-wide stream cache
class PeopleJobsTest {
    /** The user pauses after the last tap: the app's click gates reopen before the next test's app start. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun profileOpensFromAStreamTap() {
        val (a, b) = crossed("Paul")
        at(a, 52.5075, 13.3705); at(b, 52.5075, 13.3705)    // at the Staatsbibliothek too
        val main = logIn(a)
        tap(cell(main, "Paul"))
        val profile = launch<FragmentActivity>(opened(main, OtherProfileActivity::class.java))
        waitUntil("Paul's profile") { has(profile.supportFragmentManager.findFragmentByTag("OtherProfileFragment")?.view, "Paul") }
        assertTrue(b.call("GET", "api3/profile/visits").toString().contains("Anna"))
        val f = profile.supportFragmentManager.findFragmentByTag("OtherProfileFragment") as OtherProfileFragment
        waitUntil("the encounters on the map") { f.googleMap != null && f.binding.encountersLayout.pinContainer.childCount == 2 }
        val first = f.googleMap!!.cameraPosition.target
        tap(f.binding.encountersLayout.pinContainer.getChildAt(1))
        assertEquals(setOf(LatLng(52.5219, 13.4132), LatLng(52.5075, 13.3705)), setOf(first, f.googleMap!!.cameraPosition.target))    // from one place to the other
    }

    @Test
    fun revealAnAreaMatchThenThePaywall() {
        val a = account("Anna"); val b = account("Arne"); val c = account("Axel")
        at(a, 52.52); at(b, 52.55); at(c, 52.56)
        val main = logIn(a)
        tap(cell(main, "Arne").findViewById(R.id.areaBtn))
        waitUntil("Arne revealed") { a.call("GET", "api3/stream")["data"].asJsonArray
            .any { it.asJsonObject["payload"].asJsonObject.let { p -> p["user_id"].asInt == b.id && !p["area"].asBoolean } } }
        tap(cell(main, "Axel").findViewById(R.id.areaBtn))
        assertEquals("out_of_area_reveals", opened(main, IabActivity::class.java).getStringExtra("paywall_source"))
    }
}

/** Wink and match in a JVM of its own: the app caches the people stream process-wide. */
@RunWith(RobolectricTestRunner::class)
class PeopleWinkJobTest {
    /** The user pauses after the last tap: the app's click gates reopen before the next test's app start. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun winkBackOpensTheMatchAndItsChat() {
        val (a, b) = crossed("Willi")
        b.call("POST", "api4/dejavu/${a.id}/wink", "{}")
        val main = logIn(a)
        tap(cell(main, "Willi").findViewById(R.id.winkBtn))
        val match = launch<MatchActivity>(opened(main, MatchActivity::class.java))
        tap(match.findViewById(R.id.chatBtn))
        val chat = launch<ChatActivity>(opened(match, ChatActivity::class.java))
        waitUntil("the chat with Willi") { shows(chat, "Willi") }
    }
}

/** Taps item [index] of the popup menu [main] shows. */
private fun menuItem(main: MainActivity, index: Int) {
    val menu = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow.contentView
    val list = menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView
    shows(main, "")      // lets the menu show its items
    list.performItemClick(list.getChildAt(index), index, list.adapter.getItemId(index))
}

/** Whether no people-stream cell of [main] shows [name] any more (after a layout pass). */
private fun goneFromStream(main: MainActivity, name: String) = shows(main, name).let {
    views(main.window.decorView).filterIsInstance<RecyclerView>().filter { it.adapter is DejavuAdapter }.none { has(it, name) }
}

/** Report / block / hide a person from the stream menu, in a JVM of its own (the people stream is cached process-wide). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PeopleHideJobTest {
    /** The user pauses after the last tap: the app's click gates reopen before the next test's app start. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun hiddenPersonLeavesTheStream() {
        val a = crossed("Hugo").first
        val main = logIn(a)
        tap(cell(main, "Hugo").findViewById(R.id.moreBtn))
        menuItem(main, 3)      // "Remove from stream"
        waitUntil("Hugo hidden on the server") { !a.call("GET", "api3/stream").toString().contains("Hugo") }
        waitUntil("Hugo gone from the stream") { goneFromStream(main, "Hugo") }
    }

    /** The report branch: the report is sent, then the offered block takes the person away. */
    @Test
    fun reportedThenBlockedPersonLeavesTheStream() {
        val (a, b) = crossed("Rolf")
        val main = logIn(a)
        tap(cell(main, "Rolf").findViewById(R.id.moreBtn))
        menuItem(main, 1)      // "Report Rolf"
        sendReport(main, a, b, "Rude messages")
        tap(listOf(R.id.positiveBtn, R.id.bigPositiveBtn).map { dialog(main, null).findViewById<View>(it) }.first { it.visibility == View.VISIBLE })
        waitUntil("the block question") { main.supportFragmentManager.fragments.any { it is BlockUserDialogFragment } }
        tap(dialog(main, null).findViewById(R.id.block_btn))
        waitUntil("Rolf blocked on the server") { !a.call("GET", "api3/stream").toString().contains("Rolf") }
        waitUntil("Rolf gone from the stream") { goneFromStream(main, "Rolf") }
    }
}

/** [a] reports [b] in the report dialog on [host] with [reason]: the report reaches the server, the thanks show. */
private fun sendReport(host: AppCompatActivity, a: Account, b: Account, reason: String) {
    val report = dialog(host, DialogFragmentReportUser::class.java.name)
    tap(report.findViewById(R.id.reason_6))
    report.findViewById<EditText>(R.id.reason_et).setText(reason)
    tap(report.findViewById(R.id.reason_8_send))
    waitUntil("the report on the server") { a.call("GET", "standin/reports").toString().let { reason in it && "\"user\":${b.id}" in it } }
    waitUntil("the thanks") { host.supportFragmentManager.fragments.any { it is GeneralDialogFragment } }
}

/** Report from another's profile: the more menu's report is sent, the thanks offer the block. */
@RunWith(RobolectricTestRunner::class)
class ProfileReportJobTest {
    @Test
    fun reportFromTheProfileIsSent() {
        val (a, b) = crossed("Ralf")
        val main = logIn(a)
        val profile = launch<AppCompatActivity>(OtherProfileActivity.createIntent(main, b.id, "stream", "stream", null))
        val sheet = { profile.supportFragmentManager.findFragmentByTag("OtherProfileFragment")?.view }
        waitUntil("Ralf's profile") { has(sheet(), "Ralf") && sheet()!!.findViewById<View>(R.id.moreBtn).isShown }
        tap(sheet()!!.findViewById(R.id.moreBtn))
        pickEntry(popupList(), "Report Ralf")
        sendReport(profile, a, b, "Fake profile")
    }
}
