package shared

import app.event.MessageCountEvent
import org.greenrobot.eventbus.EventBus

/*
 * The chat tab's badge (MessageCountEvent: the unread chat ids, plus one while the match of the day
 * is unseen), as the chat screens change it. Each change posts the shared event, so MainActivity
 * updates the badge.
 */

/**
 * Replaces the unread chats with [unreadIds] (e.g. the unread_ids of a fresh chat list). [flirts]
 * and [winks] are the note and wink counts of the same answer; -1 means "not part of it" (the chat
 * badge doesn't show them).
 */
fun setMessages(flirts: Int, winks: Int, unreadIds: Collection<String>) {
    val event = MessageCountEvent.getInstance()
    event.chatIds.clear()
    for (id in unreadIds) event.chatIds.add(id)
    EventBus.getDefault().post(event)
}

/** The chat [chatId] was read: it no longer counts as unread. */
fun removeOneChat(chatId: String) {
    val event = MessageCountEvent.getInstance()
    if (event.chatIds.remove(chatId)) EventBus.getDefault().post(event)
}

/** Whether the match of the day counts in the badge (shown and not seen yet). */
fun setMotd(shown: Boolean) {
    val event = MessageCountEvent.getInstance()
    if (event.motdShown != shown) {
        event.motdShown = shown
        EventBus.getDefault().post(event)
    }
}
