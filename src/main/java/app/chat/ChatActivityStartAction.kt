/*
 * Marks the activity's chat as deleted at once, then runs the suspending delete in the activity's
 * lifecycle scope, with failures sent to the ignoring exception handler.
 */
package app.chat

import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import de.tallator.bibflirt.ui.chat.ChatActivity
import kotlinx.coroutines.launch

class ChatActivityStartAction(private val activity: ChatActivity) : () -> Unit {
    override fun invoke() {
        activity.chatDeleted = true
        activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
            ChatActivityItemSelected(activity)()
        }
    }
}
