package de.tallator.bibflirt.notes

import android.app.Activity
import android.app.Application
import android.widget.ListView
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.NotesFragment
import de.tallator.bibflirt.ui.map.MapZoomActivity
import de.tallator.bibflirt.ui.notes.my.MyNotesActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.openedScreen
import de.tallator.bibflirt.pickEntry
import de.tallator.bibflirt.popupList
import de.tallator.bibflirt.rowWith
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertFalse
import org.junit.After
import app.event.IntPair
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import de.tallator.bibflirt.reopenClickGates
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** [author]'s note at the Staatsbibliothek, posted as the app posts it; returns its id. */
internal fun note(author: Account, text: String): Int {
    author.call("POST", "api2/flirtmessages/create", """{"form":{"message":"$text","type":"general","locationid":1001}}""")
    return author.call("GET", "api3/myflirts")["data"].asJsonArray[0].asJsonObject["uri"].asString.toInt()
}

private fun likes(a: Account, id: Int) =
    a.call("POST", "api3/flirt/votes", """{"flirt_ids":[$id]}""")["likes"].asJsonArray[0].asJsonObject["likes"].asInt

/** A view of the notes tab (not of the other tabs' lists). */
internal fun <T : View> notesView(main: MainActivity, id: Int): T =
    main.supportFragmentManager.fragments.filterIsInstance<NotesFragment>().single().requireView().findViewById(id)

/** Confirms the dialog [activity] shows (its visible positive button). */
private fun confirm(activity: FragmentActivity) {
    waitUntil("the dialog") { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
    val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
    tap(listOf(R.id.positiveBtn, R.id.bigPositiveBtn).map { dialog.findViewById<View>(it) }.first { it.visibility == View.VISIBLE })
}

/** The text view on [root] that shows [text]. */
private fun textView(root: View, text: String): TextView? = when (root) {
    is TextView -> root.takeIf { it.text.contains(text) }
    is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
    else -> null
}

/** [liked] (author, text) is liked by the author of [quiet]; [a] logs in and opens the popular notes, where only the liked one shows. */
internal fun popularNotes(a: Account, liked: Pair<Account, String>, quiet: Pair<Account, String>): MainActivity {
    note(quiet.first, quiet.second)
    quiet.first.call("POST", "api3/flirt:${note(liked.first, liked.second)}/vote/like", "{}")
    val main = tab(logIn(a), 1)
    waitUntil("the notes near by") { shows(main, quiet.second) && shows(main, liked.second) }
    main.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(1)!!.select()
    waitUntil("the popular notes") { shows(main, liked.second) && !shows(main, quiet.second) }
    return main
}

/** Notes jobs: browse near/popular with the map, write a note, report spam. */
@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {
    /** The user pauses after the last tap: the app's click gates reopen before the next test's app start. */
    @After
    fun pause() = reopenClickGates()

    @Test
    fun browsesNotesNearAndPopular() {
        val main = popularNotes(account("Anna"), account("Cleo") to "Liked note by Cleo", account("Bea") to "Quiet note by Bea")
        tap(notesView(main, R.id.header))
        val map = launch<MapZoomActivity>(waitForStarted(main))
        var google: GoogleMap? = null
        (map.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment).getMapAsync { google = it }
        waitUntil("the map") { google != null && map.binding.root.visibility == View.VISIBLE }
        assertEquals(CameraPosition(LatLng(52.5075, 13.3705), 15f, 0f, 0f), google!!.cameraPosition)   // the Staatsbibliothek
        val view = map.findViewById<View>(R.id.googleMap)
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
        assertEquals(listOf(view.width / 2f to view.height / 2f), (0 until shadowOf(canvas).circlePaintHistoryCount).map { shadowOf(canvas).getDrawnCircle(it).run { centerX to centerY } })
        tap(map.findViewById(R.id.closeBtn))
        assertTrue(map.isFinishing)
    }

    /** In the dark theme colorOnSurface is white: the notes near and popular still show. */
    @Test
    @Config(qualifiers = "night")
    fun browsesNotesNearAndPopularInTheDarkTheme() {
        popularNotes(account("Anna"), account("Cleo") to "Liked note by Cleo", account("Bea") to "Quiet note by Bea")
    }

    @Test
    fun writesANoteAtAPlaceAndSeesItInMyNotes() {
        val a = account("Anna")
        val main = logIn(a)
        val mine = launch<MyNotesActivity>(Intent(main, MyNotesActivity::class.java))
        tap(mine.findViewById(R.id.fab))
        val tutorial = launch<Activity>(waitForStarted(mine))
        tap(tutorial.findViewById(R.id.socializeBtn))
        val compose = launch<Activity>(waitForStarted(tutorial))
        compose.findViewById<EditText>(R.id.messageEt).setText("Who was reading Kafka on the second floor of the library today?")
        tap(compose.findViewById(R.id.locationTv))
        val pick = waitForStarted(compose)
        val picker = launch<Activity>(pick)
        picker.findViewById<EditText>(R.id.inputEt).setText("Staatsbib")
        waitUntil("the place") { shows(picker, "Staatsbibliothek zu Berlin") }
        tap(picker.findViewById(R.id.button))
        shadowOf(compose).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        tap(compose.findViewById(R.id.sendBtn))
        waitUntil("the note on the server") { a.call("GET", "api3/myflirts").toString().contains("Kafka") }
        assertTrue(a.call("GET", "api3/myflirts").toString().contains("Staatsbibliothek"))
        val again = launch<MyNotesActivity>(Intent(main, MyNotesActivity::class.java))
        waitUntil("the note in my notes") { shows(again, "Kafka") }
    }

    @Test
    fun reportsANoteAsSpam() {
        val a = account("Anna"); val b = account("Bea")
        val id = note(b, "Buy cheap watches here")
        val main = tab(logIn(a), 1)
        waitUntil("the note") { shows(main, "Buy cheap watches here") }
        tap(rowWith(notesView(main, R.id.recyclerView), "Buy cheap watches here").findViewById(R.id.moreBtn))
        val menu = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow.contentView
        val list = menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView
        shows(main, "")      // lets the menu show its items
        list.performItemClick(list.getChildAt(0), 0, list.adapter.getItemId(0))    // "Report spam"
        waitUntil("the thanks") { ShadowToast.getTextOfLatestToast() == "Thank you, the note has been reported." }
        assertFalse(shows(main, "Buy cheap watches here"))
        assertTrue(a.call("GET", "api3/publication:$id").toString().contains("does not exist"))
    }
}

/** With ads on (provider 2) the notes and stream lists track ads; a main screen rotated and then left keeps no tracker, in a JVM of its own (the config is process-wide). */
@RunWith(RobolectricTestRunner::class)
class NotesAdTrackerTest {
    @Test
    fun leftListsKeepNoAdTracker() {
        val home = logIn(account("Anna"))
        shadowOf(home.application).setUnbindServiceShouldThrowIllegalArgument(true)   // no Custom Tabs were bound: unbinding throws, as on a device
        home.config.ads = home.config.ads.copy(ad_provider = 2, activated = true)
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(home, MainActivity::class.java).putExtra("starting_tab", 1)).setup()
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(IntPair::class.java))
        screen.recreate()      // rotated
        screen.pause().stop().destroy()      // left
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(IntPair::class.java))
    }
}

/** Like, who liked, unlike, in a JVM of their own: after another notes test in the same JVM the like is not posted (left open). */
@RunWith(RobolectricTestRunner::class)
class NotesLikeJobsTest {
    @Test
    fun likesANoteSeesWhoLikedItAndUnlikes() {
        val a = account("Anna"); val b = account("Bea"); val c = account("Cleo")
        val id = note(b, "Like me")
        c.call("POST", "api3/flirt:$id/vote/like", "{}")
        val main = tab(logIn(a), 1)
        waitUntil("the note") { shows(main, "Like me") }
        tap(notesView(main, R.id.likeBtn))
        confirm(main)
        waitUntil("the like on the server") { likes(b, id) == 2 }
        tap(notesView(main, R.id.likesTv))
        val liked = launch<LikesDetailsActivity>(waitForStarted(main))
        waitUntil("the likers") { shows(liked, "Cleo") && shows(liked, "Anna") }
        tap(textView(liked.window.decorView, "Cleo")!!)
        assertEquals(OtherProfileActivity::class.java.name, waitForStarted(liked).component!!.className)
        tap(rowWith(liked.window.decorView, "Anna").findViewById(R.id.neutralizeBtn))
        waitUntil("the like taken back") { likes(b, id) == 1 }
    }
}

/** Share, then delete an own note, in a JVM of its own: after another notes test in the same JVM my notes stay empty (left open). */
@RunWith(RobolectricTestRunner::class)
class MyNotesJobsTest {
    @Test
    fun deletesMyNote() {
        val a = account("Anna")
        note(a, "A note to take back")
        val mine = launch<MyNotesActivity>(Intent(logIn(a), MyNotesActivity::class.java))
        waitUntil("my note") { shows(mine, "A note to take back") }
        tap(mine.findViewById(R.id.shareBtn))      // shared first: the note's link goes to the chooser
        assertTrue(waitForStarted(mine).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("note/"))
        tap(mine.findViewById(R.id.trashTv))
        confirm(mine)
        waitUntil("the note deleted") { a.call("GET", "api3/myflirts")["data"].asJsonArray.isEmpty }
        waitUntil("the list without it") { !shows(mine, "A note to take back") }
    }
}

/** An opened note that five people liked, not Anna: its like count stays when she taps it, in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
class NoteDetailsLikedJobTest {
    @Test
    fun opensANoteThatFiveLikedAndKeepsItsCount() {
        val a = account("Anna"); val b = account("Bea")
        val id = note(b, "Seen at the reading room")
        listOf("Cleo", "Dora", "Eva", "Fay", "Gina").forEach { account(it).call("POST", "api3/flirt:$id/vote/like", "{}") }
        val details = launch<NoteDetailsActivity>(Intent(logIn(a), NoteDetailsActivity::class.java).putExtra("public_id", id.toLong()))
        waitUntil("the note with its likes") { shows(details, "Seen at the reading room") && shows(details, "5 likes") }
        tap(details.findViewById(R.id.likesTv))
        assertTrue(shows(details, "5 likes"))
    }
}

/** From one opened note: like (first-like dialog), reply, report as spam, in a JVM of their own. */
@RunWith(RobolectricTestRunner::class)
class NoteDetailsJobsTest {
    @Test
    fun likesRepliesToAndReportsTheOpenedNote() {
        val a = account("Anna"); val b = account("Bea")
        val id = note(b, "Seen at the reading room")
        val main = logIn(a)
        val details = launch<NoteDetailsActivity>(Intent(main, NoteDetailsActivity::class.java).putExtra("public_id", id.toLong()))
        waitUntil("the note") { shows(details, "Seen at the reading room") }
        tap(details.findViewById(R.id.likeBtn))
        confirm(details)
        waitUntil("the like on the server") { likes(b, id) == 1 }
        tap(details.findViewById(R.id.actionBtn))
        val reply = openedScreen(details, NoteReplyActivity::class.java)
        assertEquals(id, reply.getIntExtra("key_flirt_id", 0))
        tap(details.findViewById(R.id.moreBtn))
        pickEntry(popupList(), "Report as spam")
        waitUntil("the note reported") { a.call("GET", "api3/publication:$id").toString().contains("does not exist") }
    }
}
