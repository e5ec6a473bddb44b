/*
 * Callback that runs the block-chat action for one position in the fragment's view lifecycle
 * scope, with failures sent to the ignoring exception handler.
 */
package app.chat

import app.async.ExceptionHandlers
import app.core.getViewLifecycleScope
import de.tallator.bibflirt.ui.chat.ChatsFragment
import kotlinx.coroutines.launch

class ChatsOpenActionDialogAction(private val fragment: ChatsFragment, private val position: Int) : () -> Unit {
    override fun invoke() {
        fragment.getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            ChatsOpenActionDialog(fragment, position)()
        }
    }
}
