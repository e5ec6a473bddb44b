/*
 * Predicate that accepts a flirts item exactly when its id equals the like's flirt_id.
 */
package app.notes.mine

import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem

class LikeMatchFilter(private val like: ModelLikes.Like) : (ModelMyFlirtsItem) -> Boolean {

    override fun invoke(m: ModelMyFlirtsItem)
            = m.id == like.flirt_id

}
