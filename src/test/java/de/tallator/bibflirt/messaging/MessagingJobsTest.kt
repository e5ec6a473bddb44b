package de.tallator.bibflirt.messaging

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.EditText
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.conversation
import de.tallator.bibflirt.directMessage
import de.tallator.bibflirt.openChat
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

internal fun chatsOf(a: Account) = a.call("GET", "api3/chats")

/** The messaging jobs: first direct message, chat list, chat, realtime, visitors. */
@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {

    @Test
    fun firstDirectMessageCreatesTheChatOnBothSides() {
        val a = account("Anna"); val b = account("Bea")
        val main = logIn(a)
        val dm = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java)
            .putExtra("extra_user_id", b.id).putExtra("from_redirect", true))
        waitUntil("the profile") { dm.findViewById<TextView>(R.id.userInfoTv).text.isNotEmpty() }
        dm.findViewById<EditText>(R.id.editText).setText("Hi Bea")
        dm.findViewById<View>(R.id.sendBtn).let(::tap)
        waitUntil("the chat on B's side") { chatsOf(b).toString().contains("Anna") }
        assertTrue(chatsOf(a).toString().contains("Bea"))

        val again = launch<DirectMessageActivity>(Intent(main, DirectMessageActivity::class.java).putExtra("extra_user_id", b.id))
        waitUntil("the profile") { again.findViewById<TextView>(R.id.text).text.isNotEmpty() }
        again.findViewById<EditText>(R.id.editText).setText("Hi again")
        again.findViewById<View>(R.id.sendBtn).let(::tap)
        val started = ArrayList<String>()
        waitUntil("the existing chat opened") {
            shadowOf(again).nextStartedActivity?.let { started.add(it.component!!.className) }
            ChatActivity::class.java.name in started
        }
    }
}

/** Each job in its own class: the app keeps its session in process-wide fields. */
@RunWith(RobolectricTestRunner::class)
class ChatSendJobTest {
    @Test
    fun chatSendsAMessageAndRefusesAnEmptyOne() {
        val a = account("Anna"); val b = account("Bea")
        val chat = conversation(b, a, "Hello Anna"); val id = chat.chatId
        val edit = chat.findViewById<EditText>(R.id.editText)
        edit.setText("   ")
        assertFalse(chat.findViewById<View>(R.id.sendBtn).isEnabled)
        edit.setText("Hi Bea, nice to meet you")
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the message on the server") { b.call("GET", "api3/chats/$id/messages").toString().contains("nice to meet you") }
        waitUntil("the message in the conversation") { shows(chat, "nice to meet you") }
        edit.setText("x".repeat(1200))
        tap(chat.findViewById(R.id.sendBtn))
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Your message is too long." }
        val again = launch<ChatActivity>(chat.intent)     // reopened, kept in Realm
        waitUntil("the kept conversation") { shows(again, "nice to meet you") }
    }
}
