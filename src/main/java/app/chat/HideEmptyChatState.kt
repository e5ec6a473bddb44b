package app.chat

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatsFragment

class HideEmptyChatState(
    private val fragment: ChatsFragment
) {
    /**
     * Swaps the empty placeholder for the chat list. Throws if binding is already null.
     */
    operator fun invoke() {
        fragment.binding!!.emptyStateLayout.visibility = View.GONE
        fragment.binding!!.chatsContainer.visibility = View.VISIBLE
    }
}
