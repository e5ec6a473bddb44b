/*
 * Builds one preferences DataStore per delegate on first read, with double-checked locking. The
 * volatile field is read without the lock, and only a null result enters the synchronized block,
 * where it is checked again before creating.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.*
import androidx.datastore.preferences.core.*
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * Property delegate that lazily creates a single preferences DataStore for [fileName].
 */
class PreferencesDataStoreDelegate(
    private val fileName: String,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @Volatile
    private var instance: DataStore<Preferences>? = null

    private val lock = Any()

    override fun getValue(
        thisRef: Context,
        property: KProperty<*>
    ) = instance ?: synchronized(lock) {
        if (instance == null) {
            val applicationContext = thisRef.applicationContext
            // Migrations are produced once, from the application context, when the store is
            // created.
            val migrations = produceMigrations(applicationContext)
            instance = PreferenceDataStoreFactory.create(
                corruptionHandler = null,
                migrations = migrations,
                scope = scope
            ) {
                // For example, fileName "settings" gives
                // filesDir/datastore/settings.preferences_pb.
                File(applicationContext.applicationContext.filesDir, "datastore/" + "${fileName}.preferences_pb")
            }

            instance
        } else {
            // Both branches return a value that was just set or already found non-null, so !! does
            // not throw here.
            instance
        }!!
    }
}
