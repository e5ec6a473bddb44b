/*
 * Click handler for a liked note that first requires a profile picture, then opens a chat for the
 * note. The adapter's isBound caches whether a picture exists, and the holder's voted flag stops a
 * second tap from stacking dialogs until ClearLikeLockAction resets it. A note with a chat_id
 * opens that chat directly; otherwise a progress dialog is shown and openNoteChat runs in the
 * activity's lifecycle scope.
 */
package app.zenrenix

import android.view.View
import androidx.lifecycle.lifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import app.dialog.GeneralDialogFragment
import kotlinx.coroutines.launch

internal class NoteLikeClickHandler(private val host: ZenreNixAdapter, private val holder: ZenreNixAdapter.LikedNoteHolder) : (
    View
) -> Unit {
    override fun invoke(view: View) {
        // Once a picture has been found, isBound stays true and this check is skipped on later
        // taps.
        if (!host.isBound) {
            host.isBound = host.profile.hasProfilePicture()
            // Without a profile picture, ask for one first
            if (!host.isBound && !holder.voted) {
                holder.voted = true
                GeneralDialogFragment.Builder(host.activity).setText(R.string.replylovenote_upload_profilepicture).setIcon(
                    R.drawable.ic_warning_32dp
                ).setIconColor(R.color.warning_red).cancelable(cancelable = true)
                    .setPositiveText(R.string.activity_dejavu_wink_picture_upload_now).setPositiveAction(
                        OpenProfileAction(host)
                    ).setDismissAction(
                        ClearLikeLockAction(holder)
                    ).show()
                return
            }
            // While the holder's flag is still set, the tap is ignored even if a picture was found
            // just now.
            if (holder.voted) {
                return
            }
        }
        if (holder.note.chat_id != 0) {
            val chatId = holder.note.chat_id
            if (!holder.adapter.activity.isFinishing) {
                ChatActivity.launch(holder.adapter.activity, chatId)
            }
        } else {
            val id = holder.item.id
            val adapter = holder.adapter
            adapter.progressDialog.show()
            adapter.activity.lifecycleScope.launch {
                openNoteChat(id, holder, adapter)
            }
        }
    }
}
