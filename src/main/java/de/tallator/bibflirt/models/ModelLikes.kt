/*
 * Wraps a list of like entries, each with a count, vote state and votes.
 */
package de.tallator.bibflirt.models

data class ModelLikes(val likes: List<Like>) {

  data class Like(val flirt_id: Int,
                   val likes: Int,
                   val vote_state: String,
                   val votes: List<Vote>)
}
