package app.datastore

import androidx.datastore.migrations.SharedPreferencesView
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Copies SharedPreferences entries into the current preferences. Keys that already exist are never
 * overwritten.
 */
class SharedPrefsMigration(
    /** The shared preferences view. */
    private val prefs: SharedPreferencesView,
    /** The current data. */
    private val currentData: Preferences
) {

    /**
     * Migrates the shared preferences data.
     * @return The preferences to migrate existing data to.
     */
    fun migrate(): Preferences {
        // fetch the initial keys
        val initialKeys = currentData.asMap()
            .keys
            .map { it.name }
        // shared preferences limited to the keys to migrate, without keys already present
        val sharedPrefsData = prefs.getAll()
            .filterKeys { !initialKeys.contains(it) }
        // Starting from the current data keeps existing values. With no new keys the result equals
        // the current data.
        val mutablePreferences = currentData.toMutablePreferences()
        // The runtime type picks the key type, so an Int stays an int key. Values of any other
        // type are skipped.
        sharedPrefsData.forEach { (key, value) ->
            when (value) {
                is Boolean -> mutablePreferences[booleanPreferencesKey(key)] = value
                is Float -> mutablePreferences[floatPreferencesKey(key)] = value
                is Int -> mutablePreferences[intPreferencesKey(key)] = value
                is Long -> mutablePreferences[longPreferencesKey(key)] = value
                is String -> mutablePreferences[stringPreferencesKey(key)] = value
                is Set<*> -> mutablePreferences[stringSetPreferencesKey(key)] = value as Set<String>
            }
        }
        return mutablePreferences.toPreferences()
    }
}
