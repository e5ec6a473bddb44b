package transactions

import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.hyperlocal.ModelHyperLocation
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import io.realm.Realm

/*
 * Written for the build: Realm transactions of the own-notes screen, which the first commit lacks
 * (run through de.tallator.bibflirt.R(...) or a realm's executeTransaction).
 */

/**
 * Copies the likes of [like] (count and voters) onto the note of [item]. [kind] is the caller's
 * dispatch tag (6) and selects nothing else.
 */
class ItemLikeTransaction(val kind: Int, private val item: ModelMyFlirtsItem, private val like: ModelLikes.Like) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val note = item.note ?: return
        note.like_count = like.likes
        note.votes.clear()
        note.votes.addAll(like.votes)
    }
}

/** Stores the distance (metres) from the user to a note's [location]. */
class DistanceUpdateTransaction(private val location: ModelHyperLocation, private val distance: Long) : Realm.Transaction {
    override fun execute(realm: Realm) {
        location.currentDistance = distance.toDouble()
    }
}
