package persistence

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.ui.main.StreamFragmentHeadless
import io.realm.Realm

/*
 * Written for the build: the headless stream loader saves a loaded stream page with this
 * transaction; the first commit lacks it.
 */

/**
 * Saves [items] (one stream page): removed items are deleted, the others stored by uri. The
 * smallest sort_index seen goes to [headless].oldestSortIndex.
 */
class StreamItemsTransaction(
    private val items: List<ModelHyperItemBase>?,
    private val headless: StreamFragmentHeadless
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        for (item in items.orEmpty()) {
            if (item.sort_index < headless.oldestSortIndex) headless.oldestSortIndex = item.sort_index
            if (item.removed) {
                realm.where(ModelHyperItemBase::class.java).equalTo("uri", item.uri).findAll().deleteAllFromRealm()
            } else {
                realm.copyToRealmOrUpdate(item)
            }
        }
    }
}
