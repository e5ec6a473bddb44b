/*
 * Suspending action that deletes the chat of the given ChatActivity.
 */
package app.chat

import de.tallator.bibflirt.ui.chat.ChatActivity

class ChatActivityItemSelected(private val activity: ChatActivity) {

    suspend operator fun invoke() {
        activity.deleteChat()
    }
}
