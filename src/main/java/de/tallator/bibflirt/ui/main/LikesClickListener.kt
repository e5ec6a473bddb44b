/*
 * Opens LikesDetailsActivity for the holder's note, passing its uri, id and votes, whether voted
 * equals 1, and true.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity

class LikesClickListener(val holder: NotesAdapter.ViewHolderNote) : (View) -> Unit {
	override fun invoke(p1: View) {
		holder.apply {
			LikesDetailsActivity.start(adapter.activity, note.uri, note.id, note.votes, note.voted == 1, true)
		}
	}
}
