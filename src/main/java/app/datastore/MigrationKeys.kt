package app.datastore

/**
 * Marker key set: passing this exact instance means all keys are migrated.
 */
object MigrationKeys {
    /**
     * Only this instance's identity matters. Its contents are not read.
     */
    val keys: Set<String> = mutableSetOf<String>()
}
