/*
 * Lazily opens the app's realm on the main thread, with recovery in two stages. If opening fails,
 * the configuration from x_2.G() is passed to p.d.a.d and opening is retried once. If that retry
 * also fails, app data is cleared, a toast asks for a restart, the current activity is finished
 * and the error is rethrown. clearRealmOnMainThread runs ClearRealmTask directly on the main
 * thread or posts it there; the task removes change listeners and then clears each schema's table
 * inside a transaction.
 */
package de.tallator.bibflirt.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.core.content.ContextCompat

import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R

import io.realm.log.RealmLog

import p.d.x_2
import timber.log.Timber

object RealmUtils {

    val realm by lazy {
        // Because the exception escapes lazy, nothing is cached, so a later main-thread access
        // still opens the realm.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalAccessException()
        }
        try {
            x_2.H()
        } catch (ex: RuntimeException) {
            Timber.e(ex)

            try {
                val config = x_2.G()!!

                // delete the default Realm and open it again
                p.d.a.d(config)

                x_2.H()
            } catch (e: Throwable) {
                Timber.e(e)
                // still failing: wipe the app data and close the app
                val context: Context = UtilsAndroid.context.applicationContext
                ContextCompat.getSystemService(context, ActivityManager::class.java)!!.clearApplicationUserData()

                val toastMsg = "Device error. Please start ${context.getString(R.string.app_name)} again."
                Timber.d("toast:%s", toastMsg)
                Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show()


                // getCurrentActivity may return null, in which case no activity is finished.
                val activity = (UtilsAndroid.context.applicationContext as ApplicationMain).getCurrentActivity()
                activity?.finish()

                // Rethrowing leaves the lazy value unset, so every later access runs this whole
                // sequence again.
                throw e
            }
        }
    }

    @JvmStatic
    fun clearRealmOnMainThread() {
        try {
            val mainLooper = Looper.getMainLooper()
            if (Looper.myLooper() == mainLooper) {
                ClearRealmTask.run()
            } else {
                // A posted task runs outside this try, so its exceptions are not caught or logged
                // here.
                Handler(mainLooper).post(ClearRealmTask)
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    private object ClearRealmTask : Runnable {

        override fun run() {
            // If realm.i() returns true, only a warning is logged and the task still goes on to
            // remove listeners and clear.
            if (realm.i()) {
                RealmLog.warn("Calling removeChangeListener on a closed Realm %s, make sure to close all listeners before closing the Realm.", realm.g.c)
            }
            realm.i.realmNotifier.removeChangeListeners(realm)
            realm.D(ClearAllTransaction)
        }

        object ClearAllTransaction : x_2.a {

            override fun execute(realm: x_2) {
                realm.b()
                // This throws before any table is touched, so a partial realm is left unchanged.
                if (realm.i.isPartial()) {
                    throw IllegalStateException("This API is not supported by partially synchronized Realms. Either unsubscribe using 'Realm.unsubscribeAsync()' or delete the objects using a query and 'RealmResults.deleteAllFromRealm()'")
                }
                // Because the check above throws whenever isPartial() is true, this value is
                // always false here.
                val isPartial = realm.i.isPartial()
                for (schema in realm.g().b()) {
                    val table = realm.g().f(schema.a())
                        table.a()
                    table.nativeClear(table.f_3, isPartial)
                }
            }
        }
    }
}
