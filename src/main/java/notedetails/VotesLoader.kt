/*
 * Fetches the current votes for one note and writes them into the fragment's note, then asks the
 * fragment to redraw its likes.
 */
package notedetails

import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class VotesLoader(
	val noteId: Int,
	val fragment: NoteDetailsFragment
) {
	suspend fun load() {
		val api = MyRetrofit.getApi()
		val ids = listOf(noteId)
		val response = api.postFlirtVotes(0, ModelLikesPost(ids))
		// With no body, the note's data is left unchanged and refreshLikes is not called.
		val likes = response.body() as ModelLikes? ?: return
		// Only one id is requested, so only the first entry is read.
		val like = likes.likes[0]
		// The list is cleared before refilling, so the note ends up holding exactly the server's
		// votes, with no duplicates from earlier loads.
		fragment.item!!.zenreNix!!.votes.clear()
		fragment.item!!.zenreNix!!.votes.addAll(like.votes)
		fragment.item!!.zenreNix!!.like_count = like.likes
		fragment.refreshLikes()
	}
}
