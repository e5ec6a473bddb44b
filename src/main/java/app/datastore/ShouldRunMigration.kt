package app.datastore

import androidx.datastore.preferences.core.Preferences

class ShouldRunMigration(private val keys: Set<String>) {
    /**
     * Checks if data migration should run.
     * @param data The current data.
     * @return If [keys] is the [MigrationKeys.keys] instance, true otherwise it checks
     * if there's at least one element in [keys] that isn't present in [data].
     */
    fun shouldRun(data: Preferences): Boolean {
        val currentKeys = data.asMap()
            .keys
            .map { it.name }
        return when {
            // This is a reference check. A separately built empty set does not match, and with no
            // keys any() is false, so the migration never runs.
            keys === MigrationKeys.keys -> true
            else -> keys.any { it !in currentKeys }
        }
    }
}
