package de.tallator.bibflirt.ui.notes.my

import app.async.ExceptionHandlers
import kotlinx.coroutines.launch
import app.core.viewLifecycleScope

/**
 * Handles the click on the confirm button, which sends a delete request to the server and
 * then removes the item from the list.
 */
class DeleteFlirtAction(
  private val adapter: MyNotesAdapter,
  private val uri: String
) : () -> Unit {

  override fun invoke() {
    // Exceptions escaping deleteFlirtCoroutine go to ExceptionHandlers.ignoringHandler.
    adapter.fragment.viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
      deleteFlirtCoroutine(adapter, uri)
    }
  }

}
