/*
 * Base activity for MVP screens that ties shared behaviour to the Android lifecycle. Each of the
 * six lifecycle callbacks pushes its ActivityEvent into a BehaviorSubject, and the Rx bind methods
 * and AutoDispose use that subject to end subscriptions. On create, the activity stops early if
 * the application is finishing, and sends the user to login if there is no session. Resuming
 * registers with EventBus and pausing unregisters. The app's first resume starts a background
 * coroutine that may fetch notifications, starts location updates for a logged-in user and counts
 * sessions in user prefs. Location fixes go to the tracking collection, and notification responses
 * pass through one shared consumer that saves and posts a NotificationsEvent.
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

import androidx.appcompat.app.AppCompatDelegate
import androidx.collection.ArraySet
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.internal.CallbackManagerImpl
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.hannesdorfmann.mosby3.mvp.MvpActivity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop

import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.async.SendLocationsTask
import de.tallator.bibflirt.coroutines.Coroutines
import de.tallator.bibflirt.events.NotificationsEvent
import de.tallator.bibflirt.events.UpdateUIEvent
import de.tallator.bibflirt.firebase.FirebaseUtils
import de.tallator.bibflirt.login.Session
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.manager.Pushers
import de.tallator.bibflirt.models.ModelNotifications
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.push.PushTracking
import de.tallator.bibflirt.tracking.TrackingCollection
import de.tallator.bibflirt.ui.common.HeadLayer
import app.core.ActivityHelper
import de.tallator.bibflirt.utils.AppRater
import de.tallator.bibflirt.utils.CrashReporter
import de.tallator.bibflirt.utils.GlideRequests
import de.tallator.bibflirt.utils.ImageLoaderHost
import de.tallator.bibflirt.utils.LocationCallbackWrapper
import de.tallator.bibflirt.utils.Utils
import de.tallator.bibflirt.utils.UtilsAndroid

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Base class for MVP-based activities.
 *
 *
 * Provides utility methods and flags:
 *
 *  * resumed - Activity is resumed
 *  * loggedIn - User is logged in
 *  * glide - Image loading
 *
 */
abstract class BaseMVPActivity<V : MvpView, P : MvpPresenter<V>> : MvpActivity<V, P>(), LifecycleProvider<ActivityEvent>, ImageLoaderHost {
    /**
     * True between onResume and onPause, so other code can check whether this screen is currently
     * resumed.
     */
    @JvmField
    var resumed = false

    /**
     * Read from Session in onCreate; it gates the logged-in-only work in the first-launch
     * coroutine.
     */
    @JvmField
    var loggedIn = false

    /**
     * Assigned in onCreate and given every activity result in onActivityResult.
     */
    private lateinit var fbCallbacks: CallbackManager
    /**
     * The overlay currently shown by onUpdateUIEvent, kept so it can be removed before the next
     * one is inflated.
     */
    private var headLayer: HeadLayer? = null

    /**
     * Created on first use and cast to GlideRequests to satisfy ImageLoaderHost.
     */
    override val glide: GlideRequests by lazy { Glide.with(this) as GlideRequests }

    val locationProviderClient: FusedLocationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(this) }

    /**
     * Replays the latest lifecycle event to new subscribers, so a binding made mid-lifecycle still
     * sees the current state.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    /**
     * Bound streams complete when the given event is emitted; for example, bindUntilEvent(PAUSE)
     * stops at the next onPause.
     */
    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    /**
     * RxLifecycleAndroid ends the stream at the event paired with the current one; for example, a
     * subscription made after CREATE ends at DESTROY, and one made after RESUME ends at PAUSE.
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() exposes the events read-only, so callers cannot push events into the subject.
        return lifecycleSubject.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        delegate.u(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        // When the application is flagged as finishing, the activity closes at once, without
        // emitting CREATE or running the login check.
        if ((application as ApplicationMain).finishing) {
            finish()
            return
        }

        lifecycleSubject.onNext(ActivityEvent.CREATE)

        // Tags crash reports with the concrete subclass name.
        CrashReporter.setKey("activity", javaClass.simpleName)

        loggedIn = Session.isLoggedIn()

        // Without a session, the user sees a toast, the login flow is restarted and this activity
        // is finished.
        if (!loggedIn) {
            Timber.d.a("toast:%s", getString(R.string.activity_login_failed_try_again))
            Toast.makeText(this, R.string.activity_login_failed_try_again, Toast.LENGTH_SHORT).show()
            Session.restartLogin(this)
            finish()
        }

        // When the launching intent has extras, its ps_id is reported as an opened push.
        intent?.extras?.let { PushTracking.trackOpened(it.getString("ps_id")) }
        UtilsAndroid.saveRedirectFromIntent(intent)
        fbCallbacks = CallbackManagerImpl()
        ActivityHelper.init(this)
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        // Replaces the stored intent, so later getIntent calls see the newest intent and not the
        // one that created the activity.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    public override fun onPause() {
        // Teardown events are emitted before calling super and startup events after it, so bound
        // streams end before the framework teardown runs.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)

        super.onPause()

        resumed = false

        // Pairs with the register in onResume, so EventBus events reach this screen only while it
        // is resumed.
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only a granted first result starts updates; a denied result, or an empty one, does
            // nothing.
            1223 -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                val request = LocationRequest()
                request.L0(LocationRequest.PRIORITY_HIGH_ACCURACY)
                request.H0(60000L)
                request.K0(1)
                Utils.cancelTrackingNotification(this)
                try {
                    locationProviderClient.requestLocationUpdates(
                            request,
                            locationCallback,
                            null /* Looper */)
                } catch (e: SecurityException) {
                    Timber.d.d(e)
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // EventBus throws if this instance is already registered; the exception is logged and
            // resuming continues.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            Timber.d.d(e)
        }

        lifecycleSubject.onNext(ActivityEvent.RESUME)

        resumed = true

        val myApp = application as ApplicationMain

        Pushers.initConnectionPusher()

        // Only the first resume after app start runs this block. The flag is cleared before the
        // launch, so a quick second resume cannot start a second coroutine.
        if (myApp.isFirstLaunch) {
            myApp.isFirstLaunch = false
            // Runs on the IO dispatcher inside lifecycleScope, so the coroutine is cancelled when
            // the activity is destroyed.
            lifecycleScope.launch(Coroutines.defaultContext + Dispatchers.IO) {
                // With no pusher and a known profile id, notifications are fetched now. With no
                // pusher and no id yet, isPendingLaunch defers the fetch to a later resume. With a
                // pusher, neither happens.
                if (Pushers.pusher == null && profile.hasId()) {
                    myApp.isPendingLaunch = false
                    getNotifications()
                    AppRater.maybeShowRateDialog(AppRater.Source.LAUNCH)
                } else if (Pushers.pusher == null) {
                    myApp.isPendingLaunch = true
                }

                if (loggedIn) {
                    val prefs = Prefs.getUserPrefs()
                    val editor = prefs.edit()
                    editor.putBoolean("tracking_app_opened", true)
                    editor.apply()

                    requestLocationUpdates()

                    val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this@BaseMVPActivity)

                    // The registration token is sent only when Play services report SUCCESS; any
                    // other status code is logged.
                    if (status == ConnectionResult.SUCCESS) {
                        FirebaseUtils.sendRegistration(Prefs.getDefaultPrefs().getString("fcm_token", null))
                    } else {
                        Timber.d.c("isGooglePlayServicesAvailable: %s", status)
                    }

                    BaseActivity.handleLaunch(this@BaseMVPActivity)
                }
                // Runs on every first launch, logged in or not. login_time is written once, with
                // Long.MAX_VALUE marking it unset, and count_sessions rises by one, for example
                // from 4 to 5.
                val prefs = Prefs.getUserPrefs()
                val now = prefs.getLong("login_time", Long.MAX_VALUE)
                val sessions = prefs.getInt("count_sessions", 0)
                val editor = prefs.edit()
                if (now == Long.MAX_VALUE) {
                    editor.putLong("login_time", System.currentTimeMillis())
                }
                editor.putInt("count_sessions", sessions + 1)
                editor.apply()
            }

        } else {
            // A deferred launch completes on the first later resume where there is still no pusher
            // and the profile now has an id.
            if (myApp.isPendingLaunch) {
                if (Pushers.pusher == null) {
                    if (profile.hasId()) {
                        myApp.isPendingLaunch = false
                        getNotifications()
                        AppRater.maybeShowRateDialog(AppRater.Source.LAUNCH)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        lifecycleSubject.onNext(ActivityEvent.START)

        Timber.d.g("onStart %s", javaClass.simpleName)
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)

        super.onStop()

        // Removes updates started by either request path whenever the activity stops; the same
        // callback instance makes the removal match.
        locationProviderClient.removeLocationUpdates(locationCallback)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A BadParcelableException raised while handling the result data is logged instead of
        // crashing the activity.
        try {
            (fbCallbacks as CallbackManagerImpl).onActivityResult(requestCode, resultCode, data)
        } catch (bpe: BadParcelableException) {
            Timber.d.d(bpe)
        }
    }

    /**
     * Delivered on the main thread, and only while registered between onResume and onPause. It
     * replaces any shown overlay with a new one that shows the event's image and text over the
     * content view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUIEvent(event: UpdateUIEvent) {
        headLayer?.remove()
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        headLayer = layoutInflater.inflate(R.layout.head_layer, contentView, false) as HeadLayer
        headLayer!!.show(glide, contentView, event.image, event.text)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // With no declared parent activity, Up behaves like Back.
            val upIntent = NavUtils.getParentActivityIntent(this)
            if (upIntent == null) {
                onBackPressed()
            } else {
                // Mark the intent as a home press
                if (shouldUpRecreateTask(upIntent) || isTaskRoot) {
                    upIntent.putExtra("home_clicked", "1")
                    val builder = TaskStackBuilder.create(this)
                    builder.c(upIntent)
                    builder.h()
                } else {
                    upIntent.putExtra("home_clicked", "1")
                    onBackPressed()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        try {
            // Uses the exit transition when ActivityHelper reports one for this activity. If back
            // handling throws IllegalStateException, the activity is simply finished.
            if (ActivityHelper.usesTransition(this)) {
                finishAfterTransition()
            } else {
                super.onBackPressed()
            }
        } catch (e: IllegalStateException) {
            finish()
        }
    }

    fun requestLocationUpdates() {
        // Does nothing once the activity is finishing.
        if (isFinishing) {
            return
        }
        try {
            // With permission, continuous updates are delivered on the main looper and any cached
            // last location is handled at once. Without permission, the request goes through Utils
            // instead.
            if (UtilsAndroid.hasLocationPermission()) {
                // get updates
                val locRequest = LocationRequest()
                locRequest.L0(LocationRequest.PRIORITY_HIGH_ACCURACY)
                locRequest.H0(60000L)
                locRequest.K0(1)
                locationProviderClient.requestLocationUpdates(
                        locRequest,
                        locationCallback,
                        Looper.getMainLooper()
                )

                // if there is already a cached location, do something with it right now
                locationProviderClient.lastLocation.addOnSuccessListener(this) { location -> handleLocation(location) }

            } else {
                Utils.requestLocationPermissions2(this, false)
            }
        } catch (e: IllegalStateException) {
            Timber.d.d(e)
        } catch (e: SecurityException) {
            Timber.d.d(e)
        }

    }

    private fun handleLocation(location: Location?) {
        // Null fixes are dropped. Each other fix is queued in TrackingCollection, and the send
        // task runs only while online.
        if (location != null) {
            TrackingCollection.instance.addLocation(location)
            try {
                if (UtilsAndroid.isOnline()) {
                    SendLocationsTask.instance.execute()
                }
            } catch (e: Exception) {
                Timber.d.d(e)
            }

        }
    }

    fun getNotifications() {
        // The call is disposed automatically on DESTROY; results go to the shared consumer, and
        // errors are only logged as warnings.
        MyRetrofit.getService().getNotifications()
                .`as`(AutoDispose.autoDisposable(RxLifecycleInterop.from(this, ActivityEvent.DESTROY)))
                .subscribe(NotificationsConsumer.instance, Timber::w)
    }

    /**
     * One instance is used for both requesting and removing updates, which is what lets onStop
     * cancel them.
     */
    private val locationCallback: LocationCallback = LocationCallbackWrapper(object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.lastLocation
            handleLocation(location)
        }
    })

    /**
     * Injected lazily through Koin, so it is resolved on first access in onResume.
     */
    private val profile: ModelProfile by inject()

    /**
     * Holds no state, so a single instance is shared by every activity.
     */
    private class NotificationsConsumer private constructor() : Consumer<ModelNotifications> {

        override fun accept(newNotifications: ModelNotifications) {
            val unreadIds = newNotifications.unread_ids
            // A response without unread_ids is only logged, and the saved event stays unchanged.
            if (unreadIds != null) {
                val flirts = newNotifications.flirts

                // Copying the ids into a set drops duplicate chat ids.
                val chatIds = ArraySet<String>()
                chatIds.addAll(unreadIds)

                // cached event, or one restored from the user prefs
                val eventNotifications = NotificationsEvent.instance

                // Update flirts only when they were supplied
                if (flirts != -1) {
                    // -1 means the count is kept; for example, a stored count of 3 stays 3.
                    eventNotifications.flirts = flirts
                }

                // Winks are always reset to zero, and the unread chats are replaced as a whole
                // rather than merged.
                eventNotifications.winks = 0
                eventNotifications.unreadChatIds = chatIds

                // Saved before posting, so subscribers and later restores see the same state.
                NotificationsEvent.save(eventNotifications)

                EventBus.getDefault().post(eventNotifications)
            } else {
                val logArray = arrayOf<Any>(newNotifications.flirts, newNotifications.unread)
                Timber.d.c("unreadIds is null. flirts: %s, unread: %s", *logArray)
            }
        }

        companion object {
            val instance = NotificationsConsumer()
        }
    }
}
