package notedetails

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.m_2
import api.Subscription
import app.event.style
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class VoteUpClickListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		AppLog.log("voteUpIv 1")
		// A note already voted on ignores further taps.
		if (fragment.hasVoted) return

		AppLog.log("voteUpIv 2")
		val preferences = Subscription.getUserPrefs()
		// After the first confirmed like, likes apply directly with no dialog.
		if (preferences.getBoolean("already_liked_note", false)) {
			NoteDetailsFragment.applyLike(fragment)
			return
		}
		if (!fragment.isDirty) {
			// Set before showing, so repeated taps open one dialog until it is dismissed.
			fragment.isDirty = true
			val builder = GeneralDialogFragment.Builder(fragment.activity!!)
			builder.text = R.string.dialog_first_like_text
			builder.icon = R.drawable.ic_like_heart_white_32dp
			builder.iconColorFilterRes = R.color.white
			builder.iconBackgroundColor = v.style(com.yalantis.ucrop.R.attr.colorPrimary)
			builder.cancelable = true
			builder.positiveButton = R.string.dialog_first_upvote_positive_msg
			// Only the positive button applies the like and remembers the choice.
			builder.onPositive = MarkLikedAction(fragment, preferences)
			builder.onDismiss = ClearLikeDialogAction(fragment)
			val dialog = builder.build()
			val supportFragmentManager: FragmentManager = builder.context.supportFragmentManager
			m_2.j(builder.context, dialog, supportFragmentManager)
		}
	}
}
