package de.tallator.bibflirt.ui.main

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.binding.ProfileCardBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import kotlinx.coroutines.launch
import settings.AppPrefs

// Clicks on a popular note (ZenreNixAdapter.NoteViewHolder).

/** The note's menu: report it as spam, or share it. */
class MoreButtonClick(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val popup = PopupMenu(adapter.fragment, view)
        popup.menuInflater.inflate(R.menu.popup_notes, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            adapter.fragment.lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                noteMenuActionCoroutine(item, holder)
            }
            true
        }
        popup.show()
    }
}

/** The note's header (its place on a map strip): the place on the big map. */
class HeaderClick(
    private val binding: ProfileCardBinding,
    private val holder: ZenreNixAdapter.NoteViewHolder,
    private val adapter: ZenreNixAdapter
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.streamCommunicator.onItemClick(binding.header.root, holder.item, binding.header.mapIv)
    }
}

/** "Reply": the chat of an answered note, or the reply screen. */
class ActionButtonClick(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val note = holder.note
        if (note.chat_id != 0) {
            if (!adapter.fragment.isFinishing) ChatActivity.ChatStarter.startChat(adapter.fragment, note.chat_id)
        } else {
            holder.openReply(note.id)
        }
    }
}

/** "Like": the first like is explained once, then the note is liked. */
class LikeButtonClick(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        if (holder.note.voted == 1 || holder.pendingVote) return
        val prefs = AppPrefs.get()
        if (prefs.getBoolean("already_liked_note", false)) {
            holder.voteUp()
            return
        }
        holder.pendingVote = true
        GeneralDialogFragment.Builder(adapter.fragment).apply {
            textRes = R.string.dialog_first_like_text
            iconRes = R.drawable.ic_like_heart_white_32dp
            iconBackgroundRes = R.color.colorPrimary_500
            cancelable = true
            positiveTextRes = R.string.dialog_first_upvote_positive_msg
            onPositiveCallback = {
                prefs.edit().putBoolean("already_liked_note", true).apply()
                holder.voteUp()
            }
            onDismissCallback = { holder.pendingVote = false }
        }.show()
    }
}

private fun openLikes(adapter: ZenreNixAdapter, holder: ZenreNixAdapter.NoteViewHolder) {
    val note = holder.note
    LikesDetailsActivity.Launcher.startActivity(adapter.fragment, note.uri, note.id, note.votes, note.voted == 1, true)
}

/** A liker's picture: who liked the note. */
class LikeImageClick(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) = openLikes(adapter, holder)
}

/** The number of likes: who liked the note. */
class LikesTextClick(private val adapter: ZenreNixAdapter, private val holder: ZenreNixAdapter.NoteViewHolder) : (View) -> Unit {
    override fun invoke(view: View) = openLikes(adapter, holder)
}
