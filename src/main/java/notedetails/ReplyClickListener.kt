/*
 * Click handler that opens NoteReplyActivity for the current note, but first makes sure the user
 * has a profile picture. isRestored caches a successful picture check, so later taps skip the
 * check. isDirty is the same flag that VoteUpClickListener sets while its dialog is showing, and
 * it also stops a reply here. A missing picture brings up an upload dialog whose positive button
 * opens the profile and whose dismissal clears isDirty.
 */
package notedetails

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import app.dialog.DialogShower
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity

internal class ReplyClickListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		// Once isRestored is true, the whole block is skipped and the reply opens at once.
		if (!fragment.isRestored) {
			// Caches whether the profile has a picture; without one, ask for an upload first
			if (!fragment.profile.hasProfilePicture().also { fragment.isRestored = it } && !fragment.isDirty) {
				val builder = GeneralDialogFragment.Builder(fragment.activity!!)
				builder.textRes = R.string.replylovenote_upload_profilepicture
				builder.iconRes = R.drawable.ic_warning_32dp
				builder.iconBackgroundRes = R.color.warning_red
				builder.cancelable = true
				builder.positiveTextRes = R.string.activity_dejavu_wink_picture_upload_now
				builder.onPositiveCallback = OpenProfileAction(fragment, builder)
				builder.onDismissCallback = ResetLikeFlagAction(fragment)
				val dialog = builder.build()
				val supportFragmentManager: FragmentManager = builder.context.supportFragmentManager
				DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
				return
			}
			// Reached when the picture exists or isDirty is set. Example: picture present but
			// isDirty true, so isRestored becomes true, this tap returns, and the next tap opens
			// the reply.
			if (fragment.isDirty) return
		}
		val intent = Intent(fragment.activity!!, NoteReplyActivity::class.java)
		// The same note id goes into both key_id and key_flirt_id.
		intent.putExtra("key_id", fragment.item!!.zenreNix!!.id)
		intent.putExtra("key_flirt_id", fragment.item!!.zenreNix!!.id)
		intent.putExtra("key_source", "details")
		// A "general" note opens as "socialize"; every other type opens as "reconnect". The
		// activity's zenreNixType records the same value.
		if ("general" == fragment.item!!.zenreNix!!.type) {
			intent.putExtra("type", "socialize")
			fragment.noteDetailsActivity!!.zenreNixType = "socialize"
		} else {
			fragment.noteDetailsActivity!!.zenreNixType = "reconnect"
			intent.putExtra("type", "reconnect")
		}
		intent.putExtra("key_flirtmessage", fragment.item!!.zenreNix!!.message)
		intent.putExtra("KEY_FLIRT_GENDER", fragment.item!!.zenreNix!!.gender)
		fragment.activity!!.startActivity(intent)
	}
}
