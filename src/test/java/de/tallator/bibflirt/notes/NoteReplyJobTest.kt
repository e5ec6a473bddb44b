package de.tallator.bibflirt.notes

import android.widget.EditText
import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.rowWith
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Reply to a note, one class per app start (one JVM each).

/** Anna opens the reply screen of the note showing [text] in the notes near by, types [reply] and sends it. */
private fun reply(a: Account, text: String, reply: String): NoteReplyActivity {
    val main = tab(logIn(a), 1)
    waitUntil("the note") { shows(main, text) }
    tap(rowWith(notesView(main, R.id.recyclerView), text).findViewById(R.id.actionBtn))
    val screen = launch<NoteReplyActivity>(waitForStarted(main))
    screen.findViewById<EditText>(R.id.replyEt).setText(reply)
    tap(screen.findViewById(R.id.sendBtn))
    return screen
}

@RunWith(RobolectricTestRunner::class)
class NoteReplyJobTest {
    @Test
    fun replyFromTheNearListOpensTheChat() {
        val a = account("Anna"); val b = account("Bea")
        note(b, "Who sat by the window?")
        val chat = launch<ChatActivity>(waitForStarted(reply(a, "Who sat by the window?", "It was me, hi Bea!")))
        waitUntil("the reply in the chat") { shows(chat, "It was me, hi Bea!") }
    }
}

/** The limit branch: no free replies and no credits left. */
@RunWith(RobolectricTestRunner::class)
class NoteReplyLimitJobTest {
    @Test
    fun replyWithoutFreeRepliesOpensThePaywall() {
        val a = account("Anna"); val b = account("Bea")
        repeat(3) { note(b, "Earlier note $it") }
        b.call("GET", "api3/myflirts")["data"].asJsonArray.forEach {
            a.call("POST", "api4/flirts/${it.asJsonObject["uri"].asString}/reply", """{"reply_text":"Hi"}""")     // the day's free replies
        }
        note(b, "One note too many")
        val paywall = waitForStarted(reply(a, "One note too many", "Hello"))
        assertEquals(IabActivity::class.java.name, paywall.component!!.className)
        assertEquals("out_of_daily_messages", paywall.getStringExtra("paywall_source"))
    }
}

/** Reply from the popular notes: the reply button finds no chat yet (404) and opens the reply screen. */
@RunWith(RobolectricTestRunner::class)
class NoteReplyPopularJobTest {
    @Test
    fun replyFromThePopularListOpensTheReplyScreen() {
        val main = popularNotes(account("Anna"), account("Bea") to "Who lent me a pen?", account("Cleo") to "Quiet note by Cleo")
        tap(rowWith(notesView(main, R.id.recyclerView), "Who lent me a pen?").findViewById(R.id.actionBtn))
        val screen = launch<NoteReplyActivity>(waitForStarted(main))
        assertEquals("popular", screen.intent.getStringExtra("key_source"))
    }
}
