package app.event

import androidx.datastore.preferences.core.edit
import app.core.PreferencesStore
import kotlinx.coroutines.CoroutineScope

/**
 * Logout step: deletes everything the signed-in user kept in the user DataStore
 * (PreferencesStore.forUser), as the user SharedPreferences are cleared beside it.
 */
class DeleteAllCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PreferencesStore.forUser.edit { it.clear() }
    }
}
