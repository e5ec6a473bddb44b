/*
 * Fetches the likes for one note on the IO dispatcher and, when the response has a body, diffs the
 * first returned entry's votes against the adapter's list, then swaps the list and dispatches the
 * diff on the main thread. The parsed body is returned, or null when the response has none.
 */
package de.tallator.bibflirt.ui.notes

import androidx.recyclerview.widget.DiffUtil
import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * loads the likes of a note and updates the votes list
 */
suspend fun LikesDetailsActivity.loadLikes(noteId: Int): ModelLikes? {
    return withContext(Dispatchers.IO) {
        val api = MyRetrofit.getApi()
        val requestModel = ModelLikesPost(listOf(noteId))
        val likesResponse = api.postFlirtVotes(0, requestModel)
        likesResponse.body()?.let { likes ->

            val adapter = binding.contentLikesDetails.recyclerView.adapter as LikesDetailsActivity.VotesAdapter


            // Only one id is requested, so only the first entry is used. An empty likes list
            // leaves the adapter untouched but still returns the body.
            likes.likes.firstOrNull()?.let {
                val diffResult = DiffUtil.calculateDiff(
                    LikesDetailsActivity.VoteDiffCallback(
                        adapter.votes,
                        it.votes
                    )
                )
                // apply the new votes on the main thread
                withContext(Dispatchers.Main.immediate) {
                    adapter.votes = it.votes
                    diffResult.dispatchUpdatesTo(adapter)
                }
            }

            likes
        }
    }
}
