package app.login.coroutines

import app.core.PreferencesStore
import app.preferences.edit

internal suspend fun saveSignInMedium(medium: String) {
    // Replaces any previously stored sign-in medium under this key.
    PreferencesStore.dataStore.edit {
        set(PreferencesStore.signInMedium, medium)
    }
}
