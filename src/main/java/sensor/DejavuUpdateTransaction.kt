package sensor

import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.ui.main.DejavuAdapter
import io.realm.Realm
import io.realm.RealmObject

/** The server refused the wink (e.g. the daily limit): the person shows as not winked. */
class DejavuUpdateTransaction(
    private val kind: Int,
    private val dejavu: ModelHyperDejavu,
    private val adapter: DejavuAdapter
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (RealmObject.isValid(dejavu)) {
            dejavu.winked = false
        } else {
            adapter.showErrorToast()
        }
    }
}
