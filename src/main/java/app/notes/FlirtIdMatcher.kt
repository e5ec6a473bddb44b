package app.notes

import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem

/*
    Matches a flirt item by its ID
 */
class FlirtIdMatcher(private val like: ModelLikes.Like) : (ModelMyFlirtsItem) -> Boolean {
    override fun invoke(item: ModelMyFlirtsItem): Boolean {
        // Usable as a predicate, for example in a find or indexOfFirst search.
        return item.id == like.flirt_id
    }
}
