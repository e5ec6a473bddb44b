package api

import android.content.Context
import androidx.core.content.edit
import app.analytics2.FirebaseTracker
import app.async.ExceptionHandlers
import app.core.AppScope
import app.core.AppUtils
import app.core.RealmLogoutCoroutine
import app.core.UserProfileStore
import app.event.DeleteAllCoroutine
import badge.AppBadge
import com.facebook.AccessToken
import com.facebook.AuthenticationToken
import com.facebook.login.s_2
import com.google.firebase.auth.FirebaseAuth
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.tracking.LocationTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import rb.u_2

object AppManager {

    fun logout(context: Context) {
        AppLog.i("debug_pusher pusherLogout")
        // A rejected unsubscribe is logged and logout goes on, so the rest of the session state is
        // still cleared.
        try {
            PusherState.pusherClient?.unsubscribe("private-${PusherState.index}")
            PusherState.pusherClient?.unsubscribe("presence-${PusherState.index}")
        } catch (e: IllegalArgumentException) {
            AppLog.e(null, e)
        }

        PusherState.pusherClient?.disconnect()

        PusherState.pusherClient = null

        AppBadge.setCount(0, context)

        // Only the token and login flag leave appPrefs, while userPrefs below is cleared entirely.
        appPrefs.edit {
            remove("accesstoken")
            putBoolean("LOGGEDINUSER", false)
        }

        // Failures in the Facebook sign-out are logged and do not stop the remaining logout steps.
        try {
            val loginManager = s_2.f.a()
            AccessToken.c_2.e(null)
            AuthenticationToken.b_2.a(null)
            x3.a0_2.d.a().a(null, true)
            loginManager.c.edit().putBoolean("express_login_allowed", false).apply()
        } catch (e: Exception) {
            AppLog.e(null, e)
        }

        // The Realm logout and DeleteAllCoroutine are launched and not awaited, so they may still
        // be running when the login screen opens.
        AppScope.launch(ExceptionHandlers.handler + hd.l0_2.b) {
            withContext(md.k_2.a.c0(), RealmLogoutCoroutine())
        }

        FirebaseTracker.firebaseAnalytics.a.zzD()

        val branch = rb.c_2.j()
        val logoutRequest: u_2 = rb.a0_2(branch.d)
        if (!logoutRequest.g && u_2.c(branch.d)) {
            branch.l(logoutRequest)
        }

        userPrefs.edit {
            clear()
        }

        AppScope.launch(block = DeleteAllCoroutine())

        LocationTracker.stopLocationUpdates()
        val workManager = l2.a0_2.c(context)
        val cancelAllWork = u2.e_2(workManager)
        (workManager.d as w2.b_2).a(cancelAllWork)
        FirebaseAuth.getInstance().b()

        AppUtils.redirectToLogin(context)

        // The cached profile is reset last, after the redirect has been started.
        UserProfileStore.profile.update(ModelProfile())
    }
}
