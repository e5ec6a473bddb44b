package chattx

import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import io.realm.Realm

/** Stores a profile built from a chat (kind 10) so the profile sheet can show it before the server answers. */
class DejavuTransaction(private val dejavu: ModelHyperDejavu?, private val kind: Int) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (kind == 10 && dejavu != null) {
            realm.copyToRealmOrUpdate(dejavu)
        }
    }
}
