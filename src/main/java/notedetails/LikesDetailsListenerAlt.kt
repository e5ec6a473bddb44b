/*
 * Works the same as LikesDetailsListener: opens LikesDetailsActivity with the note's uri, id and
 * votes, voted == 1 as a Boolean, and false, from the fragment's activity.
 */
package notedetails

import android.view.View
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class LikesDetailsListenerAlt(
	private val fragment: NoteDetailsFragment,
	private val note: ModelHyperZenreNix
) : (View) -> Unit {
	override fun invoke(v: View) {
		LikesDetailsActivity.Launcher.start(
			fragment.activity!!,
			note.uri,
			note.id,
			note.votes,
			note.voted == 1,
			false
		)
	}
}
