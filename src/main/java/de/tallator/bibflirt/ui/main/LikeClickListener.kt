/*
 * Handles a tap on a note's like button: once already_liked_note is set, it calls animateLike
 * directly; otherwise it shows an advice dialog whose LikeDialogListener animates and sets that
 * preference.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral
import timber.log.Timber

class LikeClickListener(val holder: NotesAdapter.ViewHolderNote) : (View) -> Unit {
	override fun invoke(p1: View) {
		holder.apply {
			Timber.d("voteUpIv 1")
			// Taps while a like animation is running are ignored.
			if (adapter.isAnimatingLike) return
			Timber.d("voteUpIv 2")
			val preferences = Prefs.getUserPrefs()
			if (preferences.getBoolean("already_liked_note", false)) {
				animateLike()
			} else if (!isBound) { // first like, give some advice
				// isBound stops a second dialog until LikeDialogListener.onDismiss2 clears it.
				isBound = true
				val dialog = DialogFragmentGeneral.Builder(adapter.activity).apply {
					setMessage(R.string.dialog_first_like_text)
					iconRes = R.drawable.ic_like_heart_white_32dp
					setIconColor(R.color.white)
					setBackgroundColor(R.color.colorPrimary_500)
					cancelable = true
					setPositiveText(R.string.dialog_first_upvote_positive_msg)
					buttonListener = LikeDialogListener(this@LikeClickListener, preferences)
				}.build()
				dialog.show(adapter.activity.supportFragmentManager, javaClass.simpleName)
			}
		}
	}
}
