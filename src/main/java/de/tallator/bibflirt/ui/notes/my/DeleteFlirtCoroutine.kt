package de.tallator.bibflirt.ui.notes.my

import app.core.showToast
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import logging.AppLog
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.ToastFactory

/**
 * Sends a delete request to the server and then removes the item from the list.
 */
suspend fun deleteFlirtCoroutine(
  adapter: MyNotesAdapter,
  uri: String
) {
  // Without connectivity nothing is sent and the counter is unchanged.
  if (!PriceFormatter.instance.isNetworkConnected()) {
    showToast(R.string.misc_error_connectivity_none)
    return
  }

  // Counted before the request, so failed deletes are counted too.
  adapter.fragment.loveNotesDeleted += 1

  try {

    // Send the request to the server and react as soon as we have a response.
    MyRetrofit.api.deleteItem(uri)

    // List is only updated after deleteItem returns without throwing.
    adapter.updater.executeTransaction { adapter.removeNote(uri) }

    adapter.deleteClickListener.onDeleteClicked()

  } catch (e: Exception) {
    AppLog.e(null, e)
    val text = AppContextHolder.get().resources.getText(R.string.misc_error_connectivity_misc)
    ToastFactory.makeToast(0, text).show()
  }
}
