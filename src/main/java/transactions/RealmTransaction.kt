package transactions

import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import io.realm.Realm

/**
 * Realm transactions the settings screen runs. Kind 8 runs after the discovery gender changed: it
 * drops the cached people stream, so the next stream request loads it again with the new filter.
 */
class RealmTransaction(val kind: Int) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (kind == 8) {
            realm.delete(ModelHyperItemBase::class.java)
        }
    }
}
