/*
 * Handles a click on a note by opening or creating a chat with its author, but only once the
 * current user has a profile picture. The adapter's pendingPhotoPrompt caches a true picture
 * check, so later clicks skip it. Without a picture, a dialog offers the profile screen.
 * holder.pendingVote stays set until that dialog is dismissed, so repeated taps do nothing.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import kotlinx.coroutines.launch

class NoteClickAction(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        if (!adapter.pendingPhotoPrompt) {
            // Rechecked on each click until it comes back true.
            adapter.pendingPhotoPrompt = adapter.profile.hasProfilePicture()
            if (!adapter.pendingPhotoPrompt && !holder.pendingVote) {
                holder.pendingVote = true

                GeneralDialogFragment.Builder(adapter.fragment).apply {
                    textRes = R.string.replylovenote_upload_profilepicture
                    iconRes = R.drawable.ic_warning_32dp
                    iconBackgroundColor = R.color.warning_red
                    cancelable = true
                    positiveTextRes = R.string.activity_dejavu_wink_picture_upload_now
                    onPositiveCallback = OpenProfileAction(adapter)
                    onDismissCallback = ClearPictureDialogFlag(holder)
                }.let {
                    app.dialog.DialogShower.showUnlessFinishing(it.context, it.build(), it.context.supportFragmentManager)
                }

                // This click ends here, even if the user uploads a picture from the dialog.
                return
            }
            if (holder.pendingVote) {
                return
            }
        }
        // chat_id != 0 means there's already a chat with that user
        if (holder.note.chat_id != 0) {
            val chat = holder.note.chat_id
            if (!holder.adapter.fragment.isFinishing) {
                ChatActivity.ChatStarter.startChat(holder.adapter.fragment, chat)
            }
        } else {
            val id = holder.item.id
            // Without a chat, a chat id for the item is requested through chatIdFromFlirt in the
            // fragment's lifecycle scope.
            holder.adapter.streamCommunicator.prepareRequest()
            (holder.adapter.fragment).lifecycleScope.launch {
                chatIdFromFlirt(id, holder, holder.adapter)
            }
        }
    }
}
