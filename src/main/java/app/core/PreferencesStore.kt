/*
 * Opens two DataStore preference files through the Kotlin property delegate and declares the typed
 * keys used to read and write them. forAll has no migration, while forUser pulls selected keys
 * from the user SharedPreferences file of the same name on first access. The keys carry only a
 * name and type, so callers choose the store for each.
 */
package app.core

import android.content.ContextWrapper
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Extending ContextWrapper over the application gives the preferencesDataStore delegates the
 * Context receiver they need.
 */
object PreferencesStore : ContextWrapper(getApplication()) {

    val forAll by preferencesDataStore("de.tallator.bibflirt_sharedpreferences")
    /**
     * On first access the listed keys move from the user SharedPreferences into this store; other
     * keys there are left in place.
     */
    val forUser by preferencesDataStore(
        "de.tallator.bibflirt_sharedpreferences_user",
        produceMigrations = {
            listOf(
                SharedPreferencesMigration(
                    it,
                    "de.tallator.bibflirt_sharedpreferences_user",
                    setOf("count_winks", "count_flirts", "motd", "unread_chatids", "iab_cancelled_count")
                )
            )
        }
    )

    val winksCount = intPreferencesKey("count_winks")
    val flirtsCount = intPreferencesKey("count_flirts")

    val motd = booleanPreferencesKey("motd")

    val unreadChatIds = stringSetPreferencesKey("unread_chatids")

    val iabCancelledCount = intPreferencesKey("iab_cancelled_count")

    /**
     * These names are not in the migration list, so values stored under them in the old
     * SharedPreferences are not copied into forUser.
     */
    val gpsPushTime = longPreferencesKey("gps_push_time")

    val signInMedium = stringPreferencesKey("sign_in_medium")

    /**
     * Time to show the community popup.
     */
    val communityPopupTime = longPreferencesKey("community_popup_time")
}
