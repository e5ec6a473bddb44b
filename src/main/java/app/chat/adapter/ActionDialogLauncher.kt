/*
 * A no-argument function that, when invoked, runs ActionDialogCoroutine for its fragment and index
 * on the IO dispatcher in the fragment's lifecycle scope.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatsFragment
import app.util.lifecycleOf
import tracking.async.IoDispatcher
import kotlinx.coroutines.launch

class ActionDialogLauncher(
  val fragment: ChatsFragment,
  val index: Int
) : () -> Unit {

  override fun invoke() {
    lifecycleOf(fragment).launch(IoDispatcher.context) { ActionDialogCoroutine(fragment, index).run() }
  }

}
