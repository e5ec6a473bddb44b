/*
 * Handles a tap on a note: it may first ask for a profile picture, then opens the chat, requesting
 * the chat id with getChatId when chat_id is 0.
 */
package de.tallator.bibflirt.ui.main

import android.text.TextUtils
import android.view.View
import app.ui.main.notes.listeners.ChatIdConsumer
import app.ui.main.notes.listeners.FunctionConsumer
import app.ui.main.notes.listeners.RequestFinishedAction
import com.trello.rxlifecycle3.android.ActivityEvent
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral
import f.h.d.r.h
import f.p.a.a.b
import p.c.o.a.a

class NoteClickListener(val holder: NotesAdapter.ViewHolderNote) : (View) -> Unit {
	override fun invoke(p1: View) {
		holder.apply {
			// hasMoreData is recomputed only while it is false, so once it is true later taps skip
			// the picture check.
			if (!adapter.hasMoreData) {
				val profilepicturepath = adapter.profile.value.profilepicturepath
				// E.g. an empty path or ../images/profilepic.jpg gives false; any other path gives
				// true.
				adapter.hasMoreData = !TextUtils.isEmpty(profilepicturepath) && profilepicturepath != "../images/profilepic.jpg"
				if (!adapter.hasMoreData && !isBound) {
					val dialog = DialogFragmentGeneral.Builder(adapter.activity).apply {
						setMessage(R.string.replylovenote_upload_profilepicture)
						iconRes = R.drawable.ic_warning_32dp
						setBackgroundColor(R.color.warning_red)
						cancelable = true
						setPositiveText(R.string.activity_dejavu_wink_picture_upload_now)
						buttonListener = ProfilePictureDialogListener(this@NoteClickListener)
					}.build()
					isBound = true
					dialog.show(adapter.activity.supportFragmentManager, javaClass.simpleName)
					return
				} else if (isBound) return
			}
			if (note.chat_id != 0) {
				openChat(note.chat_id)
			} else {
				val senderuid = note.id
				adapter.streamCommunicator.onRequestStarted()
				// Results go to ChatIdConsumer with the same senderuid and errors to
				// ChatIdErrorHandler; the MainActivity cast fails for any other host activity.
				MyRetrofit.api
						.getChatId(senderuid)
						.g(a.a())
						.e(RequestFinishedAction(this))
						.d(h.l(b(adapter.activity as MainActivity, ActivityEvent.DESTROY)))
						.a(ChatIdConsumer(this, senderuid), FunctionConsumer(ChatIdErrorHandler))
			}
		}
	}
}
