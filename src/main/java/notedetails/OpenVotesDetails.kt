/*
 * Shows the vote details for a given note through LikesDetailsActivity, with the same arguments
 * the likes handler passes.
 */
package notedetails

import android.view.View
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class OpenVotesDetails(
  private val fragment: NoteDetailsFragment,
  private val note: ModelHyperZenreNix
) : (View) -> Unit {
  override fun invoke(view: View) {
    LikesDetailsActivity.showDetails(
      fragment.activity!!,
      note.uri,
      note.id,
      note.votes,
      note.voted == 1, false
    )
  }
}
