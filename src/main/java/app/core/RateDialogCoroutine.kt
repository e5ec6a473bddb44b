/*
 * Waits ten seconds, then shows the rating dialog. It only does so if there is a current activity
 * that is not finishing, that activity is a FragmentActivity, the app is in the foreground, and
 * show_again is still true. After showing the dialog it writes show_again false, so later calls
 * skip the dialog.
 */
package app.core

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import prefs.RatingPreferences
import app.dialogs.AppRaterDialogFragment
import logging.AppLog
import de.tallator.bibflirt.ApplicationMain
import kotlinx.coroutines.delay

suspend fun showRateDialog(preferences: SharedPreferences, source: String, initiatedSource: String?) {
    try {
        AppLog.logTree.info("start")
        // Waits 10000 ms; the checks below run after the wait, so they see the app's state at that
        // moment.
        delay(10000)
        val app = AppContextHolder.getApplication() as ApplicationMain
        // With no current activity it returns quietly.
        val activity = app.currentActivity ?: return
        if (!activity.isFinishing && activity is FragmentActivity && AppUtils.isAppInForeground) {
            if (preferences.getBoolean("show_again", true)) {
                val bundle = Bundle()
                bundle.putString("extra_source", source)
                bundle.putString("initiated_source", initiatedSource)
                val dialog = AppRaterDialogFragment()
                dialog.arguments = bundle
                // The dialog gets a RatingPreferences that wraps the same preferences this
                // function reads and writes.
                dialog.preferences = RatingPreferences(preferences)
                dialog.show(activity.supportFragmentManager, AppRaterDialogFragment::class.java.name)
                val editor = preferences.edit()
                editor.putBoolean("show_again", false)
                editor.apply()
            }
        }
    } catch (e: InterruptedException) {
        AppLog.logTree.error(e)
    } catch (e: IllegalStateException) {
        AppLog.logTree.error(e)
    } catch (e: ClassCastException) {
        AppLog.logTree.error(e)
    }
}
