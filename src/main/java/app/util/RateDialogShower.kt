/*
 * Shows the app-rating dialog about ten seconds after showRateDialog is called, if the app is then
 * in the foreground with a live FragmentActivity on top. The preferences both gate the dialog and
 * record that it was shown, so it appears at most once. Cancellation propagates to the caller,
 * while a few other failures are only reported.
 */
package app.util

import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import app.dialog.AppRaterDialogFragment
import app.events2.ActionCallback
import de.tallator.bibflirt.ApplicationMain
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import logging.Logger2

class RateDialogShower(private val preferences: SharedPreferences, private val source: String) {

    suspend fun showRateDialog() {
        try {
            Logger2.logInfo("start")

            // Cancellation during the delay throws CancellationException, which is rethrown
            // below.
            delay(10000L)
            val applicationMain = internalCtx as ApplicationMain
            val currentActivity = applicationMain.getCurrentActivity2()
            // The two negations cancel, so this passes when show_again is stored as true or is
            // missing.
            if(
                currentActivity != null &&
                !currentActivity.isFinishing &&
                currentActivity is FragmentActivity &&
                applicationMain.isForeground &&
                !preferences.getBoolean("show_again", true).not())
            {
                val bundle = Bundle()
                bundle.putString("extra_source", source)
                // The source string reaches the dialog through its arguments bundle.
                AppRaterDialogFragment.newInstance(bundle).also {
                    it.prefsSource = ActionCallback(preferences, 12)
                }.show(currentActivity.supportFragmentManager, AppRaterDialogFragment::class.java.name)

                // Written only after show() succeeds, so the check above blocks every later call.
                preferences.edit {
                    putBoolean("show_again", false)
                }
            }
        } catch (e: InterruptedException) {
            Logger2.reportException(e, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IllegalStateException) {
            Logger2.reportException(e, null)
        } catch (e: ClassCastException) {
            // Raised by the cast of internalCtx when it holds some other kind of context.
            Logger2.reportException(e, null)
        }
    }

}
