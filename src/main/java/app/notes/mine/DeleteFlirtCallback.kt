/*
 * Runs once the delete dialog is confirmed. In a coroutine bound to the fragment's lifecycle, it
 * deletes the note on the server, then applies DeleteFlirtTransaction to the adapter's realm and
 * refreshes the list.
 */
package app.notes.mine

import app.scheduling.DeleteFlirtTransaction
import app.util.AppContext2
import app.util.ToastUtils
import app.util.lifecycleOf
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.launch
import timber.log.Timber
import tracking.async.AsyncDispatchers

class DeleteFlirtCallback(
    private val adapter: MyNotesAdapter,
    private val noteUri: String
) : () -> Unit {

    override fun invoke() {
        val fragment = adapter.fragment
        fragment.lifecycleOf().launch(AsyncDispatchers.dispatcher) {
            // When offline, it only shows a toast and counts nothing.
            if (!AppContext2.isNetworkConnected()) {
                ToastUtils.show(R.string.misc_error_connectivity_none)
                return@launch
            }
            fragment.pendingCount++
            try {
                MyRetrofit.getApi().deleteItem(noteUri)
                val realm = adapter.realm
                realm.P(DeleteFlirtTransaction(adapter, noteUri))
                adapter.refreshCallback.onRefresh()
            } catch (ex: Exception) {
                Timber.e(ex)
                ToastUtils.show(R.string.misc_error_connectivity_misc)
            }
        }
    }
}
