/*
 * Loads the profile for the fragment's userId behind a loading dialog, saves it through a Realm
 * transaction and enables sending once it arrives. Exceptions are logged and swallowed, so the
 * dialog is dismissed afterwards on every completed path. If hyperDejavu is still null, an error
 * toast appears and the activity finishes.
 */
package app.directmessage

import app.core.dismissSafely
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class FetchProfileCoroutine(
    private val fragment: DirectMessageFragment
) {
    suspend fun run() {
        val context = fragment.context!!
        fragment.showLoadingDialog(R.string.misc_loading, context)
        try {
            val api = MyRetrofit.api
            val userId = fragment.userId
            val dataResponse = api.getDejavuProfile(userId, null)
            val data = dataResponse.body()
            val modelHyperDejavu = data as ModelHyperDejavu?
            if (modelHyperDejavu != null) {
                val realm = fragment.realm
                realm.executeTransaction {
                    // copyToRealmOrUpdate returns the managed copy, so the fragment keeps the
                    // Realm-backed object rather than the raw response body.
                    fragment.hyperDejavu = it.copyToRealmOrUpdate(modelHyperDejavu)
                }
                val binding = fragment.binding
                val sendButton = binding.sendBtn
                // This pairs with SendButtonTextWatcher, which keeps the button disabled while
                // hyperDejavu is null.
                sendButton.setEnabled(true)
                fragment.showHyperDejavu()
            }
        } catch (e: Exception) {
            AppLog.tree.log(null, e)
        }
        val loading = fragment.loadingDialog
        dismissSafely(loading)
        val dv = fragment.hyperDejavu
        if (dv == null) {
            app.core.showToast(R.string.misc_error, android.widget.Toast.LENGTH_LONG)
            val activity = fragment.getActivity()
            if (activity != null) {
                activity.finish()
            }
        }
    }
}
