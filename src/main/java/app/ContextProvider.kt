package app

import android.content.Context
import app.core.AppContextHolder
import app.core.AppScope
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope

/** The application context, for code that has no context of its own (the stream view model). */
object ContextProvider {
    fun context(): Context = AppContextHolder.internalCtx
}

/** The app-wide coroutine scope, not bound to any screen. */
val appScope: CoroutineScope get() = AppScope.scope

/**
 * Drops the cached stream (people, notes and stream ads) and its paging cursors, when the server
 * answers a stream request with clear_cache.
 */
object ClearCache {
    fun clear() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.where(ModelHyperItemBase::class.java).findAll().deleteAllFromRealm()
                it.where(ModelHyperDejavu::class.java).findAll().deleteAllFromRealm()
                it.where(ModelHyperZenreNix::class.java).findAll().deleteAllFromRealm()
                it.where(ModelAd::class.java).findAll().deleteAllFromRealm()
            }
        }
        AppContextHolder.internalCtx
            .getSharedPreferences("de.tallator.bibflirt_sharedpreferences_user", Context.MODE_PRIVATE)
            .edit()
            .remove("newer_stream_items_url")
            .remove("older_stream_items_url")
            .remove("oldest_sort_index")
            .apply()
    }
}
