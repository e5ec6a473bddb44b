/*
 * Switches to the main thread, detaches all Realm change listeners, then deletes every stored
 * object in one transaction.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun logout() {
    withContext<Unit>(Dispatchers.Main) {
        RealmHolder.realm.removeAllChangeListeners()
        RealmHolder.realm.executeTransaction { it.deleteAll() }
    }
}
