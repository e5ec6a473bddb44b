package app.chat

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatsFragment

class HideEmptyChatState(
    private val fragment: ChatsFragment
) {
    /**
     * Swaps the empty placeholder for the chat list. Throws if the view is already gone.
     */
    operator fun invoke() {
        fragment.binding.emptySwipe.visibility = View.GONE
        fragment.binding.srl.visibility = View.VISIBLE
    }
}
