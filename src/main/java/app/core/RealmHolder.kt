/*
 * Opens the default Realm on the first read of realm and keeps that one instance for the process.
 * If opening throws a RuntimeException, the database file is deleted and opening is retried. If
 * the retry also fails, the app's user data is cleared, a toast asks the user to restart, the
 * current activity is finished and the error is rethrown.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.widget.Toast
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import io.realm.Realm
import logging.AppLog

object RealmHolder {

    val realm: Realm get() = realmLazy.value

    private val realmLazy = lazy(RealmOpener)

    private object RealmOpener : Function0<Realm> {

        override fun invoke(): Realm {
            return try {
                // The realm may only be opened on the main thread
                if (MainLooper.mainThread != Thread.currentThread()) {
                    // IllegalAccessException is a checked exception, so the RuntimeException
                    // handler below does not catch it; it leaves realmLazy unset, and the next
                    // access runs this opener again.
                    throw IllegalAccessException()
                }
                Realm.getDefaultInstance()
            } catch (e: RuntimeException) {
                AppLog.e(null, e)
                try {

                    // The !! throws if no default configuration exists, and the inner Throwable
                    // handler below catches that failure.
                    val configuration = Realm.getDefaultConfiguration()!!
                    Realm.deleteRealm(configuration)
                    return Realm.getDefaultInstance()

                } catch (e: Throwable) {
                    AppLog.e(null, e)

                    // Last resort: wipe the app data and ask the user to start the app again
                    val am = AppContextHolder.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    am.clearApplicationUserData()

                    val name = AppContextHolder.application.resources.getString(R.string.app_name)
                    makeToast(Toast.LENGTH_LONG, "Device error. Please start $name again.").show()
                    (AppContextHolder.application as ApplicationMain).currentActivity?.finish()

                    // Rethrowing leaves realmLazy uninitialized, so a later read of realm tries to
                    // open it again.
                    throw e
                }
            }
        }
    }
}
