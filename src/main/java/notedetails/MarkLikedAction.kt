/*
 * Positive callback of the first-like dialog: applies the like to the fragment, then records that
 * the user has liked before.
 */
package notedetails

import android.content.SharedPreferences
import androidx.core.content.edit
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class MarkLikedAction(
	private val fragment: NoteDetailsFragment,
	private val preferences: SharedPreferences
) : () -> Unit {
	override fun invoke() {
		NoteDetailsFragment.applyLike(fragment)
		// With this flag set, VoteUpClickListener applies later likes directly and shows no
		// dialog; androidx edit() without commit = true saves it through apply().
		preferences.edit { putBoolean("already_liked_note", true) }
	}
}
