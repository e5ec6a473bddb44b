package app.chat

import com.android.billingclient.api.Purchase
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment

class ChatConsumeAsync(private val fragment: ChatFragment, private val purchase: Purchase) {

    suspend operator fun invoke() {
        // Requires attachment to a ChatActivity with an iabHelper; otherwise the non-null
        // assertions throw.
        val activity = fragment.activity!! as ChatActivity
        val sh = activity.iabHelper!!
        sh.consumeAsync(purchase)
    }
}
