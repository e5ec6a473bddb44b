/*
 * Click action that removes a dejavu user, first locally and then on the server. It stops with a
 * connectivity toast when offline, or with the adapter's error toast when the item is not
 * actionable. Otherwise it runs a DejavuRemoveUserTransaction and then starts blockUserFetch in
 * the activity's lifecycleScope.
 */
package de.tallator.bibflirt.ui.main

import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.main.background.DejavuRemoveUserTransaction
import app.core.PriceFormatter
import de.tallator.bibflirt.R
import kotlinx.coroutines.launch

internal class DejavuItemClickAction(private val viewHolder: DejavuAdapter.ViewHolderDejavu) : Function0<Unit> {
    override fun invoke() {
        val holder = viewHolder
        val isNetworkConnected: Boolean = PriceFormatter.instance.isNetworkConnected()

        if (!isNetworkConnected) {
            app.core.showToast(R.string.misc_error_connectivity_none)
        } else {
            if (!holder.adapter.isActionable(holder.base)) {
                holder.adapter.showErrorToast()
            } else {
                // The id and name are copied to locals before the transaction runs, so the
                // launched fetch uses the id read here.
                val base = holder.base!!
                val user_id: Int = base.dejavu!!.user_id
                val firstname = base.dejavu!!.firstname
                holder.adapter.realm2.R(DejavuRemoveUserTransaction(base, holder.adapter, user_id, holder, firstname))
                // The coroutine is cancelled with the activity's lifecycle, and its exceptions go
                // to ignoringHandler.
                holder.adapter.activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                    blockUserFetch(user_id)
                }
            }
        }
    }
}
