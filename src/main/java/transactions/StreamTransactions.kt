package transactions

import api.Subscription
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.ui.main.DejavuAdapter
import io.realm.Realm
import io.realm.RealmObject

// Local changes to a person in the people stream (DejavuAdapter), made before or after the
// server call they belong to, so the cell shows the new state at once.

private fun DejavuAdapter.notifyItem(item: ModelHyperItemBase?) {
    val rows = items ?: return
    val index = rows.indexOf(item)
    if (index >= 0) notifyItemChanged(index + if (hasHeader()) 1 else 0)
}

/** An area match is being revealed: it shows as revealed until the server says otherwise. */
class RevealUserTransaction(
    private val dejavu: ModelHyperDejavu,
    private val adapter: DejavuAdapter,
    private val item: ModelHyperItemBase?
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (!DejavuAdapter.isActionable(item)) {
            adapter.showErrorToast()
            return
        }
        dejavu.area = false
        adapter.notifyItem(item)
    }
}

/**
 * Undoes a local change that the server refused. [kind] 2: the reveal of an area match (the match
 * is hidden in the area again, and the stored reveal time is cleared).
 */
class DejavuItemTransaction(
    private val adapter: DejavuAdapter,
    private val item: ModelHyperItemBase?,
    private val dejavu: ModelHyperDejavu,
    private val kind: Int
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        if (!DejavuAdapter.isActionable(item)) {
            adapter.showErrorToast()
            return
        }
        if (kind == 2) {
            dejavu.area = true
            Subscription.forUser.edit().putLong("area", 0L).apply()
        }
        adapter.notifyItem(item)
    }
}

/** The wink request failed (no connection or an exception): the person shows as not winked. */
class DejavuErrorTransaction(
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
