package app.event

import android.location.Location
import androidx.collection.ArraySet
import com.facebook.ads.NativeAd
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import org.greenrobot.eventbus.EventBus

/*
 * The app's EventBus events (written from their posters and subscribers).
 */

/** Login (or registration) finished: login screens close. */
class FinishLoginEvent

/** A phone-auth attempt ended (success or failure); the code screen re-enables its button. */
object AuthResultEvent

/** The cached chat list changed. */
class ChatCacheUpdatedEvent

/** A chat was deleted. */
class ChatDeletedEvent

/** Newer stream items are available (pull to refresh shows the hint). */
class NewStreamAvailableEvent

/** A new device location. */
class NewLocationEvent(val location: Location)

/** The Facebook native ads were loaded. */
class FacebookAdsLoadedEvent(val ads: List<NativeAd>)

/** Credits and direct-message price of the user changed. */
data class CreditBalanceEvent(val credits: Int, val directMsgPrice: Int)

/** A note's likes changed (by uri). */
data class LikeChangeEvent(val uri: String?)

/** The user blocked another user. */
data class UserBlockedEvent(val userId: Int)

/** The user winked at another user (target and the stream item's uri). */
data class UserWinkedEvent(val targetUser: Int, val uri: String?)

/** Loading older stream items started (true) or ended (false). */
data class LoadingOlderEvent(val running: Boolean)

/** New popular notes: the count shown on the notes tab (0 hides it). */
data class CountEvent(val nonPageableMatchCount: Int)

/** The flirts of a freshly loaded stream: their ids and the stream's items. */
data class FlirtIdsEvent(val flirtIds: List<Int>, val hyperItems: List<ModelHyperItemBase>)

/** A pair of ints (e.g. ad id and its list position). */
data class IntPair(val first: Int, val second: Int)

/** A pair of strings (e.g. a Pusher event type and its data). */
data class StringPair(val first: String, val second: String)

/** The toolbar was tapped: scroll to the top ([flag]: smoothly) and, when [active], refresh. */
data class FlagPair(val flag: Boolean = true, val active: Boolean = false)

/**
 * The unread chats: one shared instance, posted on the default EventBus whenever a chat id is
 * added; [motdShown] adds the match of the day to the badge.
 */
class MessageCountEvent private constructor() {
    val chatIds = ChatIds()

    @JvmField
    var motdShown = false

    /** The ids of the unread chats. */
    class ChatIds {
        private val ids = ArraySet<String>()
        val size: Int get() = synchronized(ids) { ids.size }
        fun size(): Int = size
        operator fun contains(id: String): Boolean = synchronized(ids) { id in ids }
        fun add(id: String): Boolean = synchronized(ids) { ids.add(id) }
        fun clear() = synchronized(ids) { ids.clear() }
        fun remove(id: String): Boolean = synchronized(ids) { ids.remove(id) }
    }

    companion object {
        private val instance = MessageCountEvent()

        @JvmStatic
        fun getInstance(): MessageCountEvent = instance

        /** Marks the chat unread and posts the new count. */
        @JvmStatic
        fun addChatId(chatId: String) {
            instance.chatIds.add(chatId)
            EventBus.getDefault().post(instance)
        }
    }
}
