/*
 * Stores the given sign-in medium under its key in the shared preferences DataStore.
 */
package app.login.coroutines

import app.core.PreferencesStore
import androidx.datastore.preferences.core.edit

internal suspend fun saveSignInMedium(medium: String) {
    PreferencesStore.forAll.edit {
        it[PreferencesStore.signInMedium] = medium
    }
}
