/*
 * A function that marks the activity's chat as deleted, then runs deleteChat on the IO dispatcher.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatActivity
import androidx.lifecycle.lifecycleScope
import tracking.async.IoDispatcher
import kotlinx.coroutines.launch

class ItemSelectedLauncher(
  val activity: ChatActivity
) : () -> Unit {

  override fun invoke() {
    // The flag is already set before the deletion coroutine starts.
    activity.chatDeleted = true
    activity.lifecycleScope.launch(IoDispatcher.context) { ItemSelectedCoroutine(activity).run() }
  }

}
