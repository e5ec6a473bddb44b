/*
 * Supplies a migrations factory that ignores its context and returns no DataStore migrations.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

object NoOpCallback : Function1<Context, List<DataMigration<Preferences>>> {
    override fun invoke(it: Context) = emptyList<DataMigration<Preferences>>()
}
