/*
 * Suspending action that blocks the chat at a given list position in ChatsFragment.
 */
package app.chat

import de.tallator.bibflirt.ui.chat.ChatsFragment

class ChatsOpenActionDialog(private val fragment: ChatsFragment, private val position: Int) {

    suspend operator fun invoke() {
        fragment.blockChatAt(position)
    }
}
