/*
 * Handles clicks on a dejavu item. The area button reveals the user when BoostStatus reports a
 * boost, and otherwise opens the paywall with the profile picture and gender. Any other view opens
 * a direct chat. Both paths first check DejavuAdapter.isActionable and show an error toast if the
 * check fails. When no chat exists yet, the view is made unclickable and dejavuDmClick runs in the
 * activity's lifecycle scope with ignoringHandler. Otherwise the existing chat is opened directly.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu
import app.async.ExceptionHandlers.ignoringHandler
import kotlinx.coroutines.launch

class DejavuItemClickListener(private val viewHolder: ViewHolderDejavu) : (View) -> Unit {
    override fun invoke(view: View) {
        if (view.id == R.id.areaBtn) {
            if (!DejavuAdapter.isActionable(viewHolder.base)) {
                viewHolder.adapter.showErrorToast()
            } else if(BoostStatus.isBoosted()){
                viewHolder.adapter.revealUser(viewHolder.base)
            } else {
                viewHolder.adapter.openAreaRevealPaywall(viewHolder.base?.dejavu?.profile_picture, viewHolder.base?.dejavu?.gender)
            }
        } else {
            if (!DejavuAdapter.isActionable(viewHolder.base)) {
                viewHolder.adapter.showErrorToast()
            } else {
                // Disabled to block repeat taps while the request runs; the branch that opens an
                // existing chat turns it back on at once.
                view.isClickable = false
                // User noch kein Chat vorhanden?
                if (viewHolder.base!!.dejavu!!.chat_id == 0) {
                    val userId = viewHolder.base!!.dejavu!!.user_id
                    viewHolder.adapter.streamCommunicator.prepareRequest()
                    viewHolder.adapter.activity.lifecycleScope.launch(ignoringHandler) {
                        dejavuDmClick(userId, viewHolder, viewHolder.adapter, view)
                    }
                } else {
                    // Umleiten zum Chat
                    view.isClickable = true
                    ChatActivity.ChatStarter.startChat(viewHolder.adapter.activity, viewHolder.base!!.dejavu!!.chat_id)

                }
            }
        }
    }
}
