/*
 * Holds typed preference keys and two DataStore instances for app settings. The application
 * context is the base context, which gives the preferencesDataStore delegates the Context they
 * need to reach their files. forAll is a plain store. forUser first runs a migration that copies
 * the listed keys from an older SharedPreferences file with the same name.
 */
package app.util

import android.content.ContextWrapper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

object SettingsContext : ContextWrapper(AppContext.get()) {

    /**
     * Key names here must match the migrated names; the migration set lists "unread_chatids", and
     * so does this key.
     */
    val countWinks = intPreferencesKey("count_winks")
    val countFlirts = intPreferencesKey("count_flirts")
    val motd = booleanPreferencesKey("motd")
    val unreadChatIds = stringSetPreferencesKey("unread_chatids")
    val iabCancelledCount = intPreferencesKey("iab_cancelled_count")
    val gpsPushTime = longPreferencesKey("gps_push_time")

    /**
     * The delegate creates the store lazily on first access and keeps one instance for this name
     * for the life of the process.
     */
    val forAll: DataStore<Preferences> by preferencesDataStore("de.tallator.bibflirt_sharedpreferences")

    // Migrates the listed keys from the old user SharedPreferences file.
    val forUser: DataStore<Preferences> by preferencesDataStore(
        "de.tallator.bibflirt_sharedpreferences_user",
        produceMigrations = { it ->
            listOf(
                SharedPreferencesMigration(
                    it,
                    "de.tallator.bibflirt_sharedpreferences_user",
                    setOf("count_winks", "count_flirts", "motd", "unread_chatids", "iab_cancelled_count")
                )
            )
        }
    )
}
