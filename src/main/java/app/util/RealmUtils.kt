/*
 * Keeps one Realm for the app, opened on the first read of realm and reused after that. Opening
 * must happen on the main thread. A runtime failure while opening deletes the default Realm file
 * and retries once. If that also fails, the app's user data is wiped, a restart toast is shown and
 * the current activity is finished before the error is rethrown.
 */
package app.util

import android.app.ActivityManager
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import io.realm.Realm
import io.realm.log.RealmLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import tracking.async.IoDispatcher
import ui.ToastHelper

object RealmUtils {

    val realm: Realm
        get() = realmHolder.value

    suspend fun logout() {
        // Detaches all change listeners and then clears the Realm's contents.
        withContext(IoDispatcher + Dispatchers.Main.immediate) {
            val realm = realm
            // A closed Realm is only logged; the steps below still run.
            if(realm.isClosed) {
                RealmLog.warn(
                    "Calling removeChangeListener on a closed Realm %s, make sure to close all listeners before closing the Realm.",
                    realm.path
                )
            }
            realm.removeAllChangeListeners()
            realm.P { it.deleteAll() }
        }
    }

    /**
     * NONE mode takes no lock, which is why the open is kept on the main thread. If the
     * initializer throws, no value is stored, so the next read runs it again.
     */
    private val realmHolder: Lazy<Realm> = lazy(LazyThreadSafetyMode.NONE) {
        try {
            if(MainLooper.mainThread != Thread.currentThread()) {
                throw IllegalAccessException()
            }
            Realm.getDefaultInstance()
        } catch(e: RuntimeException) {
            Logger2.logException(e, null)
            try {
                val realmConfiguration = Realm.getDefaultConfiguration()!!
                Realm.deleteRealm(realmConfiguration)
                // try again
                Realm.getDefaultInstance()
            } catch(e2: Throwable) {
                Logger2.logException(e2, null)
                val activityManager = getSystemService2("activity") as ActivityManager
                activityManager.clearApplicationUserData()
                val name = internalCtx.resources.getString(R.string.app_name)
                ToastHelper.makeToast(
                    "Device error. Please start $name again.",
                    1
                ).show()
                val activity = (internalCtx as ApplicationMain).getCurrentActivity2()
                activity?.finish()
                throw e2
            }
        }
    }
}
