/*
 * Upvote click handler. If the user has already voted, it does nothing. If they have liked before,
 * the like is applied straight away. Otherwise it shows a one-time explanation dialog, and
 * confirming that dialog applies the like. isDirty guards the dialog and is shared with
 * ReplyClickListener.
 */
package notedetails

import android.view.View
import androidx.fragment.app.FragmentManager
import app.dialog.DialogShower
import api.Subscription
import shared.attrColor
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class VoteUpClickListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		AppLog.log("voteUpIv 1")
		// hasVoted stops a second vote on the same note before any preference is read.
		if (fragment.hasVoted) return

		AppLog.log("voteUpIv 2")
		val preferences = Subscription.getUserPrefs()
		// already_liked_note is written by MarkLikedAction, so after the first confirmed like,
		// every later tap goes straight to applyLike.
		if (preferences.getBoolean("already_liked_note", false)) {
			NoteDetailsFragment.applyLike(fragment)
			return
		}
		// While isDirty is true, a tap shows no second dialog and applies no like;
		// ClearLikeDialogAction resets the flag on dismiss.
		if (!fragment.isDirty) {
			fragment.isDirty = true
			val builder = GeneralDialogFragment.Builder(fragment.activity!!)
			builder.textRes = R.string.dialog_first_like_text
			builder.iconRes = R.drawable.ic_like_heart_white_32dp
			builder.iconColorFilterRes = R.color.white
			builder.iconBackgroundColor = v.attrColor(R.attr.colorPrimary)
			builder.cancelable = true
			builder.positiveTextRes = R.string.dialog_first_upvote_positive_msg
			// Confirming both applies this like and stores the flag, so the dialog is not shown
			// again.
			builder.onPositiveCallback = MarkLikedAction(fragment, preferences)
			builder.onDismissCallback = ClearLikeDialogAction(fragment)
			val dialog = builder.build()
			val supportFragmentManager: FragmentManager = builder.context.supportFragmentManager
			DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
		}
	}
}
