/*
 * Shared base for the app's activities. onCreate finishes the activity when the application is
 * flagged as killed, or when the user is not logged in outside four exempt screens, then records
 * push opens and prepares the Facebook callback manager. On the first resume of the process, a
 * coroutine fetches notifications, may show the rate dialog, starts location updates, re-sends the
 * FCM token and checks referral rewards; later resumes retry a notification fetch that was
 * deferred. Event bus registration lasts from onStart to onStop, and onStop also removes location
 * updates. Up and back navigation both end in goBack, which falls back to finish when back
 * handling throws.
 */
package de.tallator.bibflirt.ui.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Looper
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import app.shared.core.coroutines.CoroutineContexts
import app.shared.core.events.UpdateUIEvent
import app.shared.core.login.LoginManager
import app.shared.core.push.PushTracking
import app.core.ActivityHelper
import app.shared.core.util.ActivityRef
import app.shared.core.util.DebugInfo
import app.shared.core.util.GlideRequests
import app.shared.core.util.ImageLoaderHost
import app.shared.core.util.LocationCallbackWrapper

import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.uber.autodispose.autoDisposable
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop

import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.async.SendLocationsTask
import de.tallator.bibflirt.firebase.FirebaseUtils
import de.tallator.bibflirt.iab.IabHelper
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.manager.Pushers
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.tracking.TrackingCollection
import de.tallator.bibflirt.ui.common.HeadLayer
import de.tallator.bibflirt.ui.login.MissingDataActivity
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.search.SearchActivity
import de.tallator.bibflirt.ui.dialogs.ActivityInviteFriendsSuccessDialog
import de.tallator.bibflirt.utils.AppRater
import de.tallator.bibflirt.utils.Utils
import de.tallator.bibflirt.utils.UtilsAndroid

import io.branch.referral.Branch
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.koin.android.ext.android.inject

import timber.log.Timber

abstract class BaseActivity : RxAppCompatActivity(), ImageLoaderHost {

    /**
     * Created lazily on first access and bound to this activity through Glide.with(this).
     */
    override val glide: GlideRequests by lazy { Glide.with(this) as GlideRequests }

    /**
     * Injected by Koin on first use; the resume logic only calls hasId on it to decide whether
     * notifications can be fetched yet.
     */
    private val profileLazy: ModelProfile by inject()

    /**
     * Kept as a Lazy so the fused location client is built only when onResume, onStop or a
     * permission result first needs it.
     */
    private val locationProviderClientLazy: Lazy<FusedLocationProviderClient> = lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    val locationProviderClient: FusedLocationProviderClient by locationProviderClientLazy

    /**
     * Tracks whether the activity is between onResume and onPause.
     */
    var resumed = false

    /**
     * Snapshot of LoginManager.isLoggedIn() taken in onCreate; onResume uses it to skip location,
     * FCM and reward work for logged-out users.
     */
    var loggedIn: Boolean = false

    /**
     * Disposed and cleared in onDestroy when it has been set.
     */
    var iabHelper: IabHelper? = null

    /**
     * Only the latest overlay is kept; onUpdateUIEvent dismisses the previous one before creating
     * a new one.
     */
    var headLayer: HeadLayer? = null

    lateinit var fbCallbacks: CallbackManager

    /**
     * The same callback instance is passed to requestLocationUpdates in onResume and
     * onRequestPermissionsResult and to removeLocationUpdates in onStop; removal matches by this
     * object.
     */
    private val locationCallback = LocationCallbackWrapper(object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            handleLocation(locationResult.lastLocation)
        }
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        delegate.u(109)

        super.onCreate(savedInstanceState)

        // Records the concrete subclass name so debug output shows which screen was active.
        DebugInfo.put("activity", javaClass.simpleName)

        // activity got killed --> finish it
        val ma = application as ApplicationMain
        // Returning right after finish() keeps the login check and intent handling from running
        // for a killed application.
        if (ma.killed) {
            finish()
            return
        }

        // Profile, missing-data, search and phone-login screens are exempt from the check below;
        // any other activity shows a toast, logs out and finishes, and the rest of onCreate still
        // runs because there is no return.
        loggedIn = LoginManager.isLoggedIn()
        // check if login failed
        if (!loggedIn
                && this !is ProfileActivity
                && this !is MissingDataActivity
                && this !is SearchActivity
                && this !is PhoneLoginActivity) {
            Timber.d.a("toast:%s", getString(R.string.activity_login_failed_try_again))

            val t = Toast.makeText(this, R.string.activity_login_failed_try_again, Toast.LENGTH_SHORT)
            t.show()

            LoginManager.logout(this)
            finish()
        }

        // Any extras bundle triggers trackOpened, even without a ps_id entry, in which case
        // getString passes null.
        intent?.extras?.run {
            PushTracking.trackOpened(getString("ps_id"))
        }

        UtilsAndroid.saveRedirectFromIntent(intent)

        fbCallbacks = CallbackManager.Factory.create()

        ActivityHelper.setup(this)
    }

    override
    fun onNewIntent(intent: Intent) {
        // update intent so it can be used in Activity.getIntent()
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override
    fun onResume() {
        super.onResume()

        resumed = true

        val main = application as ApplicationMain

        // Runs on every resume, before the first-resume check.
        Pushers.initConnectionPusher()

        // firstResume lives on the application, so this block runs once per process rather than
        // once per activity; the flag is cleared before launching so a second resume does not
        // start it again.
        if (main.firstResume) {
            main.firstResume = false
            // The coroutine belongs to this activity's lifecycleScope, so it is cancelled if the
            // activity is destroyed first.
            lifecycleScope.launch(CoroutineContexts.exceptionHandler + Dispatchers.b) {
                // With no pusher and a profile id, notifications are fetched now; with no pusher
                // but no id, pendingRateCheck defers the fetch to a later onResume. When a pusher
                // exists, neither branch runs and the flag is left as it was.
                if (Pushers.pusher == null && profileLazy.hasId()) {
                    main.pendingRateCheck = false
                    getNotifications()
                    AppRater.maybeShowRateDialog(AppRater.Source.LAUNCH)
                } else if (Pushers.pusher == null) {
                    // no pusher yet, check notifications later
                    main.pendingRateCheck = true
                }

                if (loggedIn) {
                    // save that we opened the app
                    Prefs.getUserPrefs().edit {
                        putBoolean("tracking_app_opened", true)
                    }

                    // location checks on every activity
                    try {
                        // isFinishing covers an activity already finished by the login check, so
                        // it neither requests updates nor asks for permission.
                        when {
                            isFinishing -> Unit
                            UtilsAndroid.hasLocationPermission() -> {
                                // Built from the high-accuracy priority constant, 60 * 1000 =
                                // 60000 ms and 1; onRequestPermissionsResult builds the same
                                // request.
                                val request = LocationRequest().apply {
                                    this@apply.L0(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    this@apply.H0(60 * 1000L)
                                    this@apply.K0(1)
                                }

                                // request the location
                                locationProviderClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
                                // The cached last location is handled at once while the fresh
                                // update is pending; the listener is bound to this activity and is
                                // dropped when it stops.
                                locationProviderClient.lastLocation.addOnSuccessListener(this@BaseActivity) {
                                    handleLocation(it)
                                }
                            }
                            else -> Utils.requestLocationPermissions2(this@BaseActivity, false)
                        }
                    } catch (e: IllegalStateException) {
                        // Both exceptions are only logged, so a failed location request does not
                        // stop the FCM and reward steps below.
                        Timber.e(e)
                    } catch (e: SecurityException) {
                        Timber.e(e)
                    }

                    // register FCM again
                    val errorState = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this@BaseActivity)
                    // The stored token is sent only when Play services report SUCCESS; it is null
                    // if none was saved.
                    if (errorState == ConnectionResult.SUCCESS) {
                        FirebaseUtils.sendRegistration(Prefs.getSharedPrefs().getString("fcm_token", null))
                    } else {
                        Timber.d.c("isGooglePlayServicesAvailable: %s", errorState)
                    }

                    checkForCoins(this@BaseActivity)
                }

                // save the first login time and count the sessions
                Prefs.getUserPrefs().run {
                    // Runs for logged-out users too. Long.MAX_VALUE means no login time was saved:
                    // on the first run, time is MAX_VALUE and count_sessions is 0, so login_time
                    // becomes now and the count becomes 1; the next process start only raises the
                    // count to 2.
                    val time = getLong("login_time", Long.MAX_VALUE)
                    val countSessions = getInt("count_sessions", 0)
                    edit {
                        if (time == Long.MAX_VALUE)
                            putLong("login_time", System.currentTimeMillis())
                        putInt("count_sessions", countSessions + 1)
                    }
                }
            }

        } else if (main.pendingRateCheck && Pushers.pusher == null && profileLazy.hasId()) {
            // Deferred case from the first resume: once the profile has an id and there is still
            // no pusher, the fetch and rate dialog run here, at most once, since the flag is
            // cleared.
            main.pendingRateCheck = false
            getNotifications()
            AppRater.maybeShowRateDialog(AppRater.Source.LAUNCH)
        }
    }

    override
    fun onPause() {
        super.onPause()
        this.resumed = false
    }

    override
    fun onStart() {
        super.onStart()
        // Pairs with unregister in onStop, so onUpdateUIEvent only receives events while the
        // activity is started.
        EventBus.getDefault().register(this)
        Timber.d.g("onStart %s", javaClass.simpleName)

    }

    override
    fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // cancel the location requests
        locationProviderClient.removeLocationUpdates(locationCallback)
    }

    override
    fun onDestroy() {
        // Read into a local so the null check and dispose act on the same value.
        val h = iabHelper

        if (h != null) {
            h.dispose()
            iabHelper = null
        }

        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1223 is handled, and only the first grant result decides; an empty
        // array gives null and nothing happens.
        if (requestCode == 1223) {
            val firstResult = grantResults.firstOrNull()
            if (firstResult != null && firstResult == PackageManager.PERMISSION_GRANTED) {
                val request = LocationRequest().apply {
                    this@apply.L0(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    this@apply.H0(60 * 1000L)
                    this@apply.K0(1)
                }

                Utils.cancelTrackingNotification(this)

                try {
                    // A null looper delivers callbacks on the calling thread's looper, which here
                    // is the main thread where permission results arrive.
                    locationProviderClient.requestLocationUpdates(request, locationCallback, null)
                } catch (e: SecurityException) {
                    Timber.e(e)
                }

            }
        }
    }

    @SuppressWarnings("ResourceType")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUIEvent(event: UpdateUIEvent) {
        // Dismissing first keeps at most one overlay; the new layer is inflated against the
        // content root without attaching and then shown with the event's image and text.
        headLayer?.dismiss()
        val root = findViewById<ViewGroup>(android.R.id.content)
        headLayer = layoutInflater.inflate(R.layout.head_layer, root, false) as HeadLayer
        headLayer?.show(glide, root, event.image, event.text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // A BadParcelableException raised while handling the result data is logged rather than
            // crashing the activity.
            fbCallbacks.onActivityResult(requestCode, resultCode, data)
        } catch (e: BadParcelableException) {
            Timber.e(e)
        }

    }


    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                navigateUp()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun navigateUp() {
        // No declared parent behaves like back. A parent that needs a new task, or this activity
        // being the task root, rebuilds the stack with the parent. Otherwise goBack runs.
        val upIntent = NavUtils.getParentActivityIntent(this)

        if (upIntent == null) {
            goBack()
        } else if (shouldUpRecreateTask(upIntent) || isTaskRoot) {
            upIntent.putExtra("home_clicked", "1")
            TaskStackBuilder.create(this)
                    .c(upIntent)
                    .h()
        } else {
            upIntent.putExtra("home_clicked", "1")
            goBack()
        }
    }


    override fun onBackPressed() {
        // The back key and up navigation without a parent share goBack.
        goBack()
    }


    @Suppress("DEPRECATION")
    protected fun goBack() {
        try {
            // Exits with the transition animation when ActivityHelper says so; otherwise the
            // superclass back handling runs.
            if (ActivityHelper.shouldFinishAfterTransition(this)) {
                finishAfterTransition()
            } else {
                super.onBackPressed()
            }
        } catch (e: IllegalStateException) {
            // Either exception from back handling falls back to a plain finish, so the screen
            // still closes.
            finish()
        } catch (e: NullPointerException) {
            finish()
        }

    }

    companion object {

        /**
         * Accepts any FragmentActivity, but the subscription casts it to
         * LifecycleProvider<ActivityEvent>, so callers must pass an Rx lifecycle activity such as
         * BaseActivity.
         */
        fun checkForCoins(_activity: FragmentActivity) {
            // weak reference, so the listener does not keep the activity alive
            val activity by ActivityRef(_activity)
            val branch = Branch.m(activity!!.applicationContext)
            branch.loadRewards { changed, _ ->
                val act2 = activity ?: return@loadRewards
                // The reward endpoint is called when rewards changed or credits are above zero; on
                // success the dialog starts with NEW_TASK, and the subscription is disposed on
                // DESTROY.
                if (changed || branch.credits > 0) {
                    MyRetrofit.api.invokeBranch(v.l0.c.d_3)
                            .observeOn(AndroidSchedulers.mainThread())
                            .autoDisposable(RxLifecycleInterop.from(
                                    act2 as LifecycleProvider<ActivityEvent>, ActivityEvent.DESTROY))
                            .subscribe({
                                act2.startActivity(
                                        Intent(act2, ActivityInviteFriendsSuccessDialog::class.java)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }, Timber::e)

                }
            }
        }

        /**
         * Kept static so the location callback and the last-location listener share it; null
         * locations are ignored, each other location is stored, and sending is tried only when
         * online, with any exception logged.
         */
        fun handleLocation(location: Location?) {
            location?.run {
                TrackingCollection.addLocation(this)
                try {
                    if (UtilsAndroid.isOnline()) {
                        SendLocationsTask.execute()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }


    /**
     * Errors are logged as warnings, results go to the shared NotificationsConsumer, and the
     * request is disposed when the activity is destroyed.
     */
    fun getNotifications() {
        MyRetrofit.api.getNotifications()
                .autoDisposable(RxLifecycleInterop.from(this, ActivityEvent.DESTROY))
                .subscribe(NotificationsConsumer.instance, Timber::w)
    }
}
