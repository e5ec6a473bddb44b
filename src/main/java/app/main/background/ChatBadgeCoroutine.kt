package app.main.background

import app.event.MessageCountEvent
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * MainActivity.getChatBadge() korutinos turinys: chatIds skaicius (plius 1, jei motdShown) rodomas
 * 2 navigacijos korteleje.
 */
internal suspend fun MainActivity.loadChatBadge() {
    val messageCountEvent = MessageCountEvent.getInstance()
    var unread = messageCountEvent.chatIds.size()
    // When motdShown is set, one is added, so 3 chat ids show a badge of 4.
    if (messageCountEvent.motdShown) {
        unread += 1
    }
    updateBadge(2, unread)
}
