/*
 * Shows the likes list for a given note in LikesDetailsActivity, passing its uri, id, votes and
 * whether voted equals 1.
 */
package notedetails

import android.view.View
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class OpenLikesDetails(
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
