/*
 * A suspend wrapper that runs ChatActivity.checkChatBlocked for the activity it was built with.
 */
package de.tallator.bibflirt.ui.chat

class BlockDialogCoroutine(private val activity: ChatActivity) {

    suspend operator fun invoke() {
        ChatActivity.checkChatBlocked(activity)
    }

}
