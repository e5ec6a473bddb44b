package storage

import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment
import io.realm.Realm

/*
 * Written for the build: the own-notes screen saves the loaded notes through this Realm
 * transaction, which the first commit lacks.
 */

/**
 * Replaces the cached own notes with [items] (the server's list, in its order). [kind] is the
 * caller's dispatch tag (3); [fragment] is the screen that loaded them.
 */
class SaveFlirtsTransaction(val kind: Int, val fragment: MyNotesFragment, private val items: List<ModelMyFlirtsItem>) : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(ModelMyFlirtsItem::class.java)
        // The list order is the display order (the screen sorts by sort_index).
        items.forEachIndexed { index, item -> item.sort_index = index.toLong() }
        realm.insertOrUpdate(items)
    }
}
