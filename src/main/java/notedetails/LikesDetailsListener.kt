/*
 * Click handler that opens LikesDetailsActivity for the given note with its uri, id and votes,
 * whether voted equals 1, and false as the final argument; activity!! throws if the fragment is
 * detached.
 */
package notedetails

import android.view.View
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class LikesDetailsListener(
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
