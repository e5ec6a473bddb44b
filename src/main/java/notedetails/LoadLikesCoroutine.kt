/*
 * Loads fresh likes for one note through the API and writes them into the fragment's current note
 * before redrawing it.
 */
package notedetails

import d.ListUtils
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

suspend fun loadLikes(which: Int, fragment: NoteDetailsFragment) {
  val zenreNixResp = de.tallator.bibflirt.network.MyRetrofit.getApi().postFlirtVotes(
    0,
    ModelLikesPost(ListUtils.singletonList(which))
  )

  // A null body leaves the note unchanged; otherwise the first entry is read, so the response
  // needs at least one.
  zenreNixResp.body()?.let {
    val item = it.likes.get(0)
    fragment.item!!.zenreNix!!.votes.clear()
    fragment.item!!.zenreNix!!.votes.addAll(item.votes)
    fragment.item!!.zenreNix!!.like_count = item.likes

    fragment.refresh()

  }

}
