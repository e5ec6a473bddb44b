package app.chat

import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment

class ChatConsumeAsync(private val fragment: ChatFragment, private val purchase: u3.m_2) {

    suspend operator fun invoke() {
        // Requires attachment to a ChatActivity with a billingHelper; otherwise the non-null
        // assertions throw.
        val activity = fragment.activity!! as ChatActivity
        val sh = activity.billingHelper!!
        sh.consumeAsync(purchase)
    }
}
