/*
 * Signs the user out by tearing down app-wide state in one pass: the Pusher connection, the
 * launcher badge, the stored token and login flag, Facebook login, the app.core logout, analytics
 * data, the Branch session, user preferences, location updates, scheduled work and Firebase auth.
 * It then redirects to login and resets the shared profile. The app.core logout and
 * DeleteAllCoroutine are launched on AppScope without waiting, so they may still run after the
 * redirect.
 */
package api

import android.content.Context
import androidx.core.content.edit
import app.async.ExceptionHandlers
import app.core.AppScope
import app.core.AppUtils
import app.core.logout as realmLogout
import app.core.UserProfileStore
import app.event.DeleteAllCoroutine
import launcher.LauncherBadge
import androidx.work.WorkManager
import branch.BranchHelper
import com.facebook.login.LoginManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.tracking.LocationTracker
import kotlinx.coroutines.launch
import logging.AppLog

object AppManager {

    fun logout(context: Context) {
        AppLog.i("debug_pusher pusherLogout")
        // An IllegalArgumentException from unsubscribing is logged so the rest of the teardown
        // still runs.
        try {
            PusherState.pusherClient?.unsubscribe("private-${PusherState.id}")
            PusherState.pusherClient?.unsubscribe("presence-${PusherState.id}")
        } catch (e: IllegalArgumentException) {
            AppLog.e(null, e)
        }

        PusherState.pusherClient?.disconnect()

        PusherState.pusherClient = null
        // the next login's client subscribes to that user's channels
        PusherState.id = 0

        LauncherBadge.update(0, context)

        // Once accesstoken is removed, AccessTokenManager.loadAccessToken returns an empty model.
        appPrefs.edit {
            remove("accesstoken")
            putBoolean("LOGGEDINUSER", false)
        }

        try {
            // Clears the current access and authentication token and profile, and express login.
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            AppLog.e(null, e)
        }

        AppScope.scope.launch(ExceptionHandlers.reportingHandler) {
            realmLogout()
        }

        FirebaseAnalytics.getInstance(context).resetAnalyticsData()

        BranchHelper.getInstance(context).logout()

        userPrefs.edit {
            clear()
        }

        AppScope.scope.launch(block = DeleteAllCoroutine())

        LocationTracker.ServiceManager.stopLocationUpdates()
        WorkManager.getInstance(context).cancelAllWork()
        FirebaseAuth.getInstance().signOut()

        AppUtils.redirectToLogin(context)

        UserProfileStore.profile.update(ModelProfile())
    }
}
