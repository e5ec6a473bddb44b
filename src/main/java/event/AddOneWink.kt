package event

import androidx.datastore.preferences.core.edit
import app.core.PreferencesStore

/** Counts one more wink of the user (PreferencesStore "count_winks"). */
suspend fun addOneWinkCoroutine() {
    PreferencesStore.forUser.edit { prefs ->
        prefs[PreferencesStore.winksCount] = (prefs[PreferencesStore.winksCount] ?: 0) + 1
    }
}
