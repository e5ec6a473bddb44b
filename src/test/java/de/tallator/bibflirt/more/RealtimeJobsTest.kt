package de.tallator.bibflirt.more

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import api.PusherState
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.util.HttpChannelAuthorizer
import de.tallator.bibflirt.R
import de.tallator.bibflirt.StandIns
import de.tallator.bibflirt.account
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.conversation
import de.tallator.bibflirt.directMessage
import de.tallator.bibflirt.openChat
import de.tallator.bibflirt.layOut
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.track
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.waitUntil
import java.time.Duration
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.pusher.PusherServer

// Realtime over Pusher, beside CallerJobsRealtimeTest: each class is a
// cold start of the app (one JVM each), since the Pusher client is process-wide.

/** 48: a partner's message while no chat is open, and a visit, show in the head layer and on their tabs' badges. */
@RunWith(RobolectricTestRunner::class)
class RealtimeChatBadgeTest {
    @Test
    fun partnersMessageAndVisitShowInTheHeadLayerAndBadges() {
        val a = account("Anna"); val b = account("Bea")
        val main = logIn(a)
        waitUntil("the private channel") { PusherState.channelListener?.isSubscribed == true }
        directMessage(b, a, "Hello Anna")
        waitUntil("the head layer", 20_000) { shows(main, "Hello Anna") && shows(main, "Bea") }
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(1, tabs.getBadge(R.id.tab_chats)?.number)
        b.call("GET", "api2/profile?id=${a.id}&source=stream")      // Bea looks at Anna's profile: a general_update
        waitUntil("the visit in the head layer") { shows(main, "Bea visited your profile") }
        assertTrue(tabs.getBadge(R.id.tab_visitors)!!.number > 0)     // (here the login screens behind it stay started and add too)
    }
}

/** 48: someone new crossed while the stream is scrolled down: "New in your stream"; a pull lists them. */
@RunWith(RobolectricTestRunner::class)
class RealtimeStreamTest {
    @Test
    fun newCrossingShowsInTheStream() {
        val a = account("Anna").apply { track(52.52, 13.405) }
        repeat(8) { account("Bernd$it").track(52.52, 13.405) }
        val main = logIn(a)
        val stream = main.supportFragmentManager.fragments.first { it is DejavuFragment }.requireView()
        val list = stream.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the stream", 20_000) { (list.adapter?.itemCount ?: 0) >= 8 }
        list.scrollToPosition(7)      // the user scrolls down
        waitUntil("the private channel") { PusherState.channelListener?.isSubscribed == true }
        assertFalse(shows(main, "New in your stream"))
        account("Nina").track(52.52, 13.405)
        waitUntil("the new-items button", 20_000) { shows(main, "New in your stream") }
        stream.findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefreshLayout).startRefresh()   // pulls to refresh
        waitUntil("Nina in the stream", 20_000) { layOut(list); texts(list).contains("Nina") }
    }
}

/** 48 (28): typing in the open chat shows on the other side, both ways (presence channels, client-typing); a message pushed to the open chat has its send time. */
@RunWith(RobolectricTestRunner::class)
class RealtimeTypingTest {
    @Test
    fun typingShowsOnTheOtherSide() {
        val a = account("Anna"); val b = account("Bea")
        val chat = conversation(b, a, "Hello Anna"); val id = chat.chatId
        // Bea's phone: a Pusher client on her own presence channel and on Anna's.
        val bea = Pusher(PusherServer.KEY, PusherOptions().setHost("127.0.0.1").setWsPort(Integer.getInteger("bibflirt.pusher.port"))
            .setUseTLS(false).setChannelAuthorizer(HttpChannelAuthorizer(StandIns.baseUrl + "api2/pusher/auth?access_token=" + b.token)))
        val seen = LinkedBlockingQueue<String>()
        val listener = object : PresenceChannelEventListener {
            override fun onEvent(event: PusherEvent) { seen.add(event.data) }
            override fun onSubscriptionSucceeded(channelName: String) {}
            override fun onAuthenticationFailure(message: String, e: Exception?) {}
            override fun onUsersInformationReceived(channelName: String, users: Set<User>) {}
            override fun userSubscribed(channelName: String, user: User) {}
            override fun userUnsubscribed(channelName: String, user: User) {}
        }
        bea.connect()
        val own = bea.subscribePresence("presence-${b.id}", listener)
        val anna = bea.subscribePresence("presence-${a.id}", listener, "client-typing")
        waitUntil("Bea online in Anna's chat") { own.isSubscribed && anna.isSubscribed && shows(chat, "online") }
        own.trigger("client-typing", """{"chatid":$id,"is_typing":true}""")
        waitUntil("Bea typing") { shows(chat, "typing…") }
        chat.findViewById<EditText>(R.id.editText).setText("Hi")     // Anna types
        assertTrue(seen.poll(10, TimeUnit.SECONDS).orEmpty().contains(""""chatid":$id"""))
        val pushed = LinkedBlockingQueue<ModelPusherData>()
        val openChat = object { @Subscribe fun on(data: ModelPusherData) { pushed.add(data) } }   // hears what the open chat screen is handed
        EventBus.getDefault().register(openChat)
        b.call("POST", "api3/chats/$id/messages", """{"message_text":"Are you there?"}""")
        val message = pushed.poll(10, TimeUnit.SECONDS)!!
        assertEquals("Are you there?", message.text)
        assertTrue(Duration.between(message.sentDateTime, Instant.now()).abs() < Duration.ofMinutes(1))
        EventBus.getDefault().unregister(openChat)
        bea.disconnect()
    }
}
