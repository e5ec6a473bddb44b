/*
 * Deletes the chat at a fixed position by running fragment.deleteChatAt in the scope from
 * getViewLifecycleScope, with failures passed to ExceptionHandlers.ignoringHandler.
 */
package app.chat

import app.async.ExceptionHandlers
import app.core.getViewLifecycleScope
import de.tallator.bibflirt.ui.chat.ChatsFragment
import kotlinx.coroutines.launch

class ChatActionLauncher(
    private val fragment: ChatsFragment,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        fragment.getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            fragment.deleteChatAt(position)
        }
    }
}
