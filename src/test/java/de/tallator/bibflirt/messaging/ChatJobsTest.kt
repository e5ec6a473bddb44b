package de.tallator.bibflirt.messaging

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.conversation
import de.tallator.bibflirt.dialog
import de.tallator.bibflirt.directMessage
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.layOut
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.openChat
import de.tallator.bibflirt.openedScreen
import de.tallator.bibflirt.pickEntry
import de.tallator.bibflirt.popupList
import de.tallator.bibflirt.rowWith
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.dropRequests
import visitors.VisitorsFragment

// The messaging jobs, one class (one JVM) each: a second test's login in the same JVM keeps the first
// test's session (the app caches its preferences process-wide, from the first test's Application).

/** 27: a direct message not answered yet is a request: it shows under the requests tab. */
@RunWith(RobolectricTestRunner::class)
class ChatListRequestsTest {
    @Test
    fun chatListShowsTheChat() {
        val a = account("Anna"); val b = account("Bea")
        directMessage(b, a, "Hello Anna")
        val chats = tab(logIn(a), 2)
        waitUntil("the requests tab") { shows(chats, "Requests (1)") }
        assertFalse(shows(chats, "Bea"))
        tap(chats.findViewById(R.id.chatRequestsTitle))
        waitUntil("Bea under requests") { shows(chats, "Bea") }
    }
}

/** 27: block and delete from the chat list's long-press menu. */
@RunWith(RobolectricTestRunner::class)
class ChatListActionsTest {
    @Test
    fun chatListBlocksAndDeletesChats() {
        val a = account("Anna"); val b = account("Bea"); val c = account("Cleo")
        val withB = directMessage(a, b, "Hi Bea"); directMessage(a, c, "Hi Cleo")
        val main = tab(logIn(a), 2)
        waitUntil("both chats") { shows(main, "Bea") && shows(main, "Cleo") }
        val list = main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single().binding.recyclerView
        for ((name, action) in listOf("Bea" to "Block", "Cleo" to "Delete conversation")) {
            rowWith(list, name).performLongClick()
            pickEntry((ShadowDialog.getLatestDialog() as AlertDialog).listView, action)
            tap(dialog(main, null).findViewById(R.id.positiveBtn))
            waitUntil("$name gone from the list") { !shows(main, name) }
        }
        assertEquals("This chat is blocked.", b.call("POST", "api3/chats/$withB/messages", """{"message_text":"Hi?"}""")["reason"].asString)
        assertFalse(chatsOf(a).toString().contains("Cleo"))
    }
}

/** 27: a pull to refresh after one that failed shows a chat added meanwhile; one that finds every chat deleted elsewhere shows the empty list. */
@RunWith(RobolectricTestRunner::class)
class ChatListRefreshTest {
    @Test
    fun pullToRefreshRecoversFromAFailureAndShowsTheEmptyList() {
        val a = account("Anna")
        val withB = directMessage(a, account("Bea"), "Hi Bea")
        val main = tab(logIn(a), 2)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single()
        val list = fragment.binding.recyclerView
        waitUntil("the chat") { layOut(list); texts(list).contains("Bea") }
        dropRequests("chats")
        fragment.onRefresh()        // what a pull down on the list calls
        assertTrue(fragment.binding.srl.isRefreshing)
        waitUntil("the spinner stopped") { !fragment.binding.srl.isRefreshing }
        dropRequests(null)
        val withC = directMessage(a, account("Cleo"), "Hi Cleo")
        fragment.onRefresh()
        waitUntil("the new chat") { layOut(list); texts(list).contains("Cleo") }
        for (id in listOf(withB, withC)) a.call("DELETE", "api3/chats/$id")
        fragment.onRefresh()
        waitUntil("the empty list") { shows(main, "No chats yet") }
        assertEquals(View.GONE, fragment.binding.srl.visibility)
    }
}

/** 27: the match of the day is a preview until its reveal time; then a tap reveals it and the next opens its message screen. */
@RunWith(RobolectricTestRunner::class)
class MatchOfTheDayTest {
    @Test
    fun revealedMatchOfTheDayOpensTheMessageScreen() {
        account("Bea")
        val main = tab(logIn(account("Anna")), 2)
        val card = main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single().binding.motdBg
        waitUntil("the countdown run out") { shows(main, "Bea lives in") && shows(main, "0:00:00") }
        tap(card)
        waitUntil("the revealed match") { shows(main, "Bea, ") }
        tap(card)
        val dm = launch<DirectMessageActivity>(openedScreen(main, DirectMessageActivity::class.java))
        waitUntil("the match's message screen") { shows(dm, "Bea is your match of the day!") }
    }
}

/** 28: the author of a note shows themselves to the one who replied. */
@RunWith(RobolectricTestRunner::class)
class ChatRevealTest {
    @Test
    fun noteAuthorRevealsTheirProfileInTheReplyChat() {
        val a = account("Anna"); val b = account("Bea")
        b.call("POST", "api2/flirtmessages/create", """{"form":{"message":"Who sat at table 4?","type":"general","locationid":1001}}""")
        val note = b.call("GET", "api3/myflirts")["data"].asJsonArray[0].asJsonObject["uri"].asString
        val id = a.call("POST", "api4/flirts/$note/reply", """{"reply_text":"Me!"}""")["chat"].asInt
        assertFalse(a.call("GET", "api3/chats/$id")["identity_revealed"].asBoolean)
        val chat = openChat(logIn(b), id)
        waitUntil("the offer to reveal") { shows(chat, "Show Anna your profile") }
        tap(chat.chatFragment!!.chatAdapter!!.unlockView!!)
        waitUntil("revealed") { shows(chat, "Anna can now see your profile.") }
        assertTrue(a.call("GET", "api3/chats/$id")["identity_revealed"].asBoolean)
    }
}

/** 28: the chat menu; delete closes the chat, report leads on to block. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {
    @Test
    fun chatMenuDeletesReportsAndBlocks() {
        val a = account("Anna"); val b = account("Bea"); val c = account("Cleo")
        val withB = directMessage(b, a, "Hello Anna"); val withC = directMessage(c, a, "Hi Anna")
        val main = logIn(a)
        val first = openChat(main, withB)
        waitUntil("the conversation") { shows(first, "Hello Anna") }
        tap(first.appBarBinding.button)
        pickEntry(popupList(), "Delete conversation")
        waitUntil("the chat closed") { first.isFinishing }
        assertFalse(chatsOf(a).toString().contains("Bea"))

        val chat = openChat(main, withC)
        waitUntil("the conversation") { shows(chat, "Hi Anna") }
        tap(chat.appBarBinding.button)
        pickEntry(popupList(), "Report Cleo")
        val report = dialog(chat, DialogFragmentReportUser::class.java.name)
        tap(report.findViewById(R.id.reason_6))
        tap(report.findViewById(R.id.reason_8_send))
        waitUntil("the report's thanks") { chat.supportFragmentManager.fragments.any { it is GeneralDialogFragment } }
        tap(dialog(chat, null).findViewById(R.id.bigPositiveBtn))
        tap(dialog(chat, ChatActivity::class.java.name).findViewById(R.id.block_btn))
        waitUntil("the chat closed") { chat.isFinishing }
        assertEquals("This chat is blocked.", c.call("POST", "api3/chats/$withC/messages", """{"message_text":"Hi?"}""")["reason"].asString)
    }
}

/** 28: two unanswered messages, then the boost of this message with Play's price (unpaid), then the message limit dialog; nothing more is sent. */
@RunWith(RobolectricTestRunner::class)
class ChatLimitTest {
    @Test
    fun chatStopsAtTheUnansweredLimit() {
        val a = account("Anna"); val b = account("Bea")
        val chat = conversation(a, b, "Hi Bea", user = a); val id = chat.chatId
        val edit = chat.findViewById<EditText>(R.id.editText)
        edit.setText("Are you there?")
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the second message sent") { b.call("GET", "api3/chats/$id/messages").toString().contains("Are you there?") }
        edit.setText("Hello?")
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the boost of this message") { chat.supportFragmentManager.findFragmentByTag(ChatFragment::class.java.name) != null }
        val boost = dialog(chat, ChatFragment::class.java.name)
        assertTrue(texts(boost.window!!.decorView).contains("Send Bea a message for €1,99"))
        tap(boost.findViewById(R.id.bigPositiveBtn))
        waitUntil("the boost dialog closed") { chat.supportFragmentManager.findFragmentByTag(ChatFragment::class.java.name) == null }
        assertEquals(0, a.call("GET", "standin/purchases")["list"].asJsonArray.size())
        Thread.sleep(500)       // the chat ignores a send within 500 ms (wall clock) of the last one
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the limit dialog") { chat.chatFragment!!.childFragmentManager.findFragmentByTag("TwoMessageLimitDialog") != null }
        assertFalse(b.call("GET", "api3/chats/$id/messages").toString().contains("Hello?"))
    }
}

/** 28: at the unanswered limit the partner answers; the chat reopened from its cache takes the answer, and the next message goes out with no boost offer or paywall. */
@RunWith(RobolectricTestRunner::class)
class ChatAnsweredLimitTest {
    @Test
    fun answerLiftsTheUnansweredLimit() {
        val a = account("Anna"); val b = account("Bea")
        val id = directMessage(a, b, "Hi Bea")
        val main = logIn(a)
        val first = openChat(main, id)
        waitUntil("the conversation") { shows(first, "Hi Bea") }
        first.findViewById<EditText>(R.id.editText).setText("Are you there?")
        tap(first.findViewById(R.id.sendBtn))
        waitUntil("the second message sent") { b.call("GET", "api3/chats/$id/messages").toString().contains("Are you there?") }
        first.finish()
        Thread.sleep(1100)      // the answer a second later: the chat asks for the messages after its newest one
        b.call("POST", "api3/chats/$id/messages", """{"message_text":"Yes, hi Anna"}""")
        val chat = openChat(main, id)
        waitUntil("the answer") { shows(chat, "Yes, hi Anna") }
        chat.findViewById<EditText>(R.id.editText).setText("Great!")
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the third message sent") { b.call("GET", "api3/chats/$id/messages").toString().contains("Great!") }
        assertEquals(null, chat.supportFragmentManager.findFragmentByTag(ChatFragment::class.java.name))
        assertEquals(null, shadowOf(chat).nextStartedActivity)
    }
}

/** 28: a man without Boost who got a direct message is sent to the paywall to answer; unpaid, nothing is sent. */
@RunWith(RobolectricTestRunner::class)
class ChatBoostTest {
    @Test
    fun answerWithoutBoostOpensThePaywall() {
        val a = account("Adam"); val b = account("Bea")
        a.call("POST", "api2/profile", """{"gender":"male"}""")
        val chat = conversation(b, a, "Hello Adam"); val id = chat.chatId
        chat.findViewById<EditText>(R.id.editText).setText("Hi Bea")
        tap(chat.findViewById(R.id.sendBtn))
        assertEquals("out_of_daily_messages", openedScreen(chat, IabActivity::class.java).getStringExtra("paywall_source"))
        assertFalse(b.call("GET", "api3/chats/$id/messages").toString().contains("Hi Bea"))
    }
}

/** 29: past the daily direct messages the backend refuses (403) and the paywall opens; a blank text can't be sent. */
@RunWith(RobolectricTestRunner::class)
class DirectMessageLimitTest {
    @Test
    fun directMessageOverTheDailyLimitOpensThePaywall() {
        val a = account("Anna"); val b = account("Bea")
        a.call("POST", "api2/profile", """{"interestedin":"male"}""")      // no match of the day, whose message is free
        repeat(2) { directMessage(a, account("Cleo$it"), "Hi") }
        val main = logIn(a)
        directMessage(a, account("Dora"), "Hi")      // from another device: the app's counters still show one left
        val dm = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java).putExtra("extra_user_id", b.id))
        waitUntil("the profile") { dm.findViewById<TextView>(R.id.text).text.isNotEmpty() }
        val edit = dm.findViewById<EditText>(R.id.editText)
        edit.setText("  ")
        assertFalse(dm.findViewById<View>(R.id.sendBtn).isEnabled)
        edit.setText("Hi Bea")
        tap(dm.findViewById(R.id.sendBtn))
        assertEquals("out_of_daily_messages", openedScreen(dm, IabActivity::class.java).getStringExtra("paywall_source"))
        assertFalse(chatsOf(b).toString().contains("Anna"))
    }
}

/** 30: without Boost, the first masked visitor tapped offers the invite; sharing it reveals the visitor. Then the paywall opens. */
@RunWith(RobolectricTestRunner::class)
class VisitorsPaywallTest {
    @Test
    fun inviteRevealsAVisitorThenThePaywallOpens() {
        val a = account("Anna"); val b = account("Bea")
        b.call("GET", "api2/profile?id=${a.id}&source=stream")
        val main = tab(logIn(a), 3)
        waitUntil("the masked visitor") { shows(main, "Be**") }
        val list = main.supportFragmentManager.fragments.filterIsInstance<VisitorsFragment>().single().requireView()
        tap(rowWith(list.findViewById(R.id.recyclerView), "Be**").findViewById(R.id.picture))
        val opened = openedScreen(main, InviteFriendsVisitorActivity::class.java)
        val invite = launch<InviteFriendsVisitorActivity>(opened)
        tap(invite.findViewById(R.id.shareBtn))
        shadowOf(invite).receiveResult(waitForStarted(invite), Activity.RESULT_OK, null)
        shadowOf(main).receiveResult(opened, shadowOf(invite).resultCode, null)
        waitUntil("Bea revealed") { a.call("GET", "api3/profile/visits")["list"].asJsonArray[0].asJsonObject["revealed"].asBoolean }
        tap(rowWith(list.findViewById(R.id.recyclerView), "Be**").findViewById(R.id.picture))
        assertEquals("access_your_visitors", openedScreen(main, IabActivity::class.java).getStringExtra("paywall_source"))
    }
}

/** 30: with Boost (here from a coupon) a new visitor counts on the visitors tab's badge; a tap on a visitor opens their profile. */
@RunWith(RobolectricTestRunner::class)
class VisitorsRevealTest {
    @Test
    fun visitorOpensTheirProfileWithBoost() {
        val a = account("Anna"); val b = account("Bea")
        a.call("POST", "api3/payment/coupon?code=BOOSTWEEK", "{}")
        b.call("GET", "api2/profile?id=${a.id}&source=stream")
        val home = logIn(a)
        val fetched = home.supportFragmentManager.fragments.filterIsInstance<VisitorsFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the visitors fetched") { (fetched.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).getBadge(R.id.tab_visitors)?.number)
        val main = tab(home, 3)
        waitUntil("the visitor") { shows(main, "Be**") }
        val list = main.supportFragmentManager.fragments.filterIsInstance<VisitorsFragment>().single().requireView()
        tap(rowWith(list.findViewById(R.id.recyclerView), "Be**").findViewById(R.id.picture))
        assertEquals(b.id, openedScreen(main, OtherProfileActivity::class.java).getIntExtra("profile_id", 0))
    }
}
