/*
 * Base activity that the app's screens extend, bundling their shared startup, resume and event
 * handling. onCreate stops early if the Realm init failed and ends the screen for logged-out users
 * outside four login and profile screens. It also stores push and redirect extras from the launch
 * intent. onResume reconnects or creates the shared Pusher client, and on a foreground entry
 * fetches notifications, registers the FCM token and counts sessions. Between onStart and onStop
 * the activity receives EventBus StringPair events, shown as a sliding head-layer banner. A
 * granted location permission triggers one high-accuracy fix, which the companion's handleLocation
 * stores and uploads.
 */
package app.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.collection.ArraySet
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import api.LogoutManager
import api.PusherInitializer
import api.PusherState
import api.getAppPrefs
import api.getUserPrefs
import app.async.ExceptionHandlers
import app.async.SendLocationsTask.sendLocations as SendLocationsContinuation
import app.billing.BillingHelper
import coil.request.ImageRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.imageview.ShapeableImageView
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.CrashlyticsLogger
import app.core.DebouncedClickListener2
import app.core.DelegatingLocationCallback
import app.core.RateDialogLauncher
import app.core.ToastFactory
import app.core.AppUtils.cancelTrackingNotification
import app.core.finishTask
import app.core.AppUtils.getGson
import app.core.parseUrl
import app.core.postToContentView
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.ModelPusherGeneralUpdate
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.tracking.TrackingCollection
import de.tallator.bibflirt.ui.common.HeadLayer
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.search.SearchActivity
import de.tallator.bibflirt.work.DeletePushRedirectWorker
import app.event.ImageLoaders
import shared.setMessages as SetMessagesCoroutine
import app.event.StringPair
import app.firebase.FirebaseUtils
import app.firebase.PushAckSender
import app.ui.hyper.ChatPusherClick
import app.ui.hyper.GeneralUpdateClick
import app.ui.hyper.HeadLayerCloseClick
import app.ui.hyper.HeadLayerDismissClick
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses must assign config and profile before onResume runs, because onResume reads both and
 * an unassigned lateinit property throws UninitializedPropertyAccessException.
 */
abstract class BaseActivity : AppCompatActivityBase() {
    /**
     * Banner created by the latest onUpdateUIEvent; hidden before the next one replaces it.
     */
    var headLayer: HeadLayer? = null
    var resumed = false
    /**
     * Read from the app prefs key LOGGEDINUSER in onCreate; onResume only does the location,
     * tracking and FCM steps when it is true.
     */
    var loggedIn = false
    /**
     * Disposed and cleared in onDestroy before the superclass teardown.
     */
    var disposable: BillingHelper? = null

    lateinit var config: ModelConfig
    lateinit var profile: ModelProfile

    /**
     * Lazy, so the client is built on first use, either by a granted permission result or by the
     * removeLocationUpdates call in onStop.
     */
    private val fusedLocationClientLazy by lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * The inner callback forwards only lastLocation of each result to handleLocation, which
     * ignores a null location.
     */
    private val locationCallback = DelegatingLocationCallback(object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            BaseActivity.handleLocation(this@BaseActivity, locationResult.lastLocation)
        }
    })

    /**
     * Retrofit's body() is null for an unsuccessful response, and then the warning branch runs.
     * With unread_ids present, the ids are copied into an ArraySet, so duplicates collapse, and
     * stored together with the flirts.
     */
    private suspend fun fetchNotifications() {
        val notifications = MyRetrofit.getApi().getNotifications().body()
        if (notifications?.unread_ids != null) {
            val flirts = notifications.flirts
            val unreadIds = ArraySet(notifications.unread_ids)
            // Launched in AppScope.scope rather than the caller's coroutine, so fetchNotifications
            // returns without waiting for the messages to be stored.
            AppScope.scope.launch {
                SetMessagesCoroutine(flirts, 0, unreadIds)
            }
        }
        else {
            AppLog.warn("unreadIds is null. flirts: %s, unread: %s", notifications?.flirts, notifications?.unread)
        }
    }

    /**
     * Three outcomes. With no parent declared, the task is finished. When the parent must be
     * recreated, or this is the task root, a synthetic back stack ending at the parent is started.
     * Otherwise the task is finished and the back stack below is left to show.
     */
    protected fun navigateHome() {
        val intent = NavUtils.getParentActivityIntent(this)

        if (intent == null) {
            finishTask(this)
        }
        else if (NavUtils.shouldUpRecreateTask(this, intent) || isTaskRoot) {
            intent.putExtra("home_clicked", "1")
            val taskStackBuilder = TaskStackBuilder.create(this)

            taskStackBuilder.addNextIntentWithParentStack(intent)
            taskStackBuilder.startActivities()
        }
        else {
            intent.putExtra("home_clicked", "1")

            finishTask(this)
        }
    }

    /**
     * Back always finishes the task through finishTask instead of the default single-activity pop.
     */
    override fun onBackPressed() {
        finishTask(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The overlay action-bar feature is requested before super.onCreate, because window
        // features must be set before any content view is installed.
        delegate.requestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        CrashlyticsLogger.setKey("activity", javaClass.simpleName)

        // When the Realm init failed, the screen closes and no further setup runs.
        if ((application as ApplicationMain).realmInitFailed) {
            finish()
            return
        }

        val appPrefs = getAppPrefs()
        loggedIn = appPrefs.getBoolean("LOGGEDINUSER", false)

        // Only these four screens may open without a logged-in user; any other screen shows a
        // toast, logs the user out and finishes.
        if (!loggedIn && this !is ProfileActivity &&
            this !is MissingDataActivity && this !is SearchActivity &&
            this !is PhoneLoginActivity) {
            ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.activity_login_failed_try_again)).show()
            LogoutManager.logout(this)
            finish()
        }

        val bundle = intent?.extras

        if (bundle != null) {
            // The push id is stored only when it differs from the saved one, and only a non-empty
            // new id sends the "opened" ack. Example: saved "a" and extra "a" do nothing. Extra
            // "b" stores "b" and acks it. A missing extra stores null and sends no ack.
            bundle.getString("ps_id").also {
                val userPrefs = getUserPrefs()
                val push_id = userPrefs.getString("ps_id", null)

                if (push_id != it) {
                    val editor = userPrefs.edit()
                    editor.putString("ps_id", it)
                    editor.apply()

                    if (!it.isNullOrEmpty()) {
                        AppScope.scope.launch(Dispatchers.IO) {
                            PushAckSender(it, "{\"action\":\"opened\"}").send()
                        }
                    }
                }
            }
        }

        val intent = this.intent
        // The redirect is saved in user prefs. The unique work name with REPLACE drops any pending
        // request, so each new redirect restarts the 15-minute delay before
        // DeletePushRedirectWorker runs.
        if (intent != null && intent.hasExtra("redirect")) {
            val extras = intent.getStringExtra("redirect")

            val editor = getUserPrefs().edit()
            editor.putString("redirect", extras)
            editor.apply()

            val oneTimeRequest = OneTimeWorkRequest.Builder(DeletePushRedirectWorker::class.java)
                .setInitialDelay(Duration.ofMinutes(15))
                .build()
            val workManager = WorkManager.getInstance(AppContextHolder.application)
            workManager.enqueueUniqueWork("delete_push_redirect_tag", ExistingWorkPolicy.REPLACE, listOf(oneTimeRequest))
        }

        postToContentView()
    }

    override fun onDestroy() {
        // The billing helper is released here, so a later resume of the same instance cannot use
        // it again.
        disposable?.dispose()
        disposable = null

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        // Replacing the stored intent makes getIntent return the newest intent instead of the
        // launch intent.
        setIntent(intent)

        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow goes through navigateHome; every other item falls through to the
        // superclass.
        return if (item.itemId == android.R.id.home) {
            navigateHome()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        // Cleared here and set again in onResume, so resumed is true only while the screen is in
        // the foreground.
        resumed = false
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1223 is handled, and only its first grant result is checked.
        if (requestCode == 1223) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                // One high-accuracy fix with a 0 ms interval; the request expires after 1000 * 60
                // = 60000 ms if no fix arrives.
                val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0).setMaxUpdates(1).setDurationMillis(1000 * 60L).build()
                cancelTrackingNotification()
                // SecurityException is caught and logged, so a permission revoked in the meantime
                // does not crash the screen.
                try {
                    fusedLocationClientLazy.requestLocationUpdates(locationRequest, locationCallback, mainLooper)
                }
                catch (exception: SecurityException) {
                    AppLog.error(null, exception)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        resumed = true
        val application = this.application as ApplicationMain
        // config and profile.id are read here on the main thread, so the IO job below gets the
        // values current at this resume.
        val modelConfig = config
        val profileId = profile.id

        AppLog.debug("debug_pusher initConnectionPusher")
        // An existing client is only reconnected. Otherwise it is created off the main thread,
        // unless a creation started by an earlier resume is still running.
        if (PusherState.pusherClient != null) {
            PusherState.pusherClient?.connect(null)
        }
        else if (PusherState.initJob?.isActive != true) {
            PusherState.initJob = AppScope.scope.launch(Dispatchers.IO) {
                PusherInitializer(profileId, modelConfig).run()
            }
        }

        // Runs on IO within lifecycleScope, so it is cancelled when the activity is destroyed;
        // uncaught errors go to reportingHandler.
        lifecycleScope.launch(ExceptionHandlers.reportingHandler + Dispatchers.IO) {
            // The full branch runs only while appInForeground is true and clears it at once, so
            // later resumes skip it until the flag is set again.
            if (application.appInForeground) {
                application.appInForeground = false

                // Without a profile id, wrongArchDetected is set, so a later resume that has an id
                // retries the notification fetch through the else-if branch below.
                if (profile.hasId()) {
                    application.wrongArchDetected = false

                    fetchNotifications()

                    // The rate dialog is never offered on the missing-data, search or add-picture
                    // screens.
                    if (this@BaseActivity !is MissingDataActivity &&
                        this@BaseActivity !is SearchActivity &&
                        this@BaseActivity !is AddPictureActivity) {
                        RateDialogLauncher.maybeShowRateDialog(1)
                    }
                }
                else {
                    application.wrongArchDetected = true
                }

                if (loggedIn) {
                    getUserPrefs().edit {
                        putBoolean("tracking_app_opened", true)
                    }

                    // sendLocationData is switched onto the main thread, and the rest of this
                    // coroutine waits until it returns.
                    withContext(Dispatchers.Main.immediate) {
                        sendLocationData()
                    }

                    val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this@BaseActivity)

                    // The FCM token is sent only when Play services report SUCCESS; any other
                    // status code is logged instead.
                    if (availability == ConnectionResult.SUCCESS) {
                        FirebaseUtils.sendRegistration(getAppPrefs().getString("fcm_token", null))
                    }
                    else {
                        AppLog.warn("isGooglePlayServicesAvailable: %s", availability)
                    }
                }

                val userPrefs = getUserPrefs()
                val countSessions = userPrefs.getInt("count_sessions", 0)
                // Long.MAX_VALUE marks a missing login_time, so the first foreground entry stores
                // the current time and later ones keep it. count_sessions rises by one each time,
                // e.g. 4 becomes 5.
                val time = userPrefs.getLong("login_time", Long.MAX_VALUE)
                val userEditor = userPrefs.edit()
                if (time == Long.MAX_VALUE) {
                    userEditor.putLong("login_time", System.currentTimeMillis())
                }

                userEditor.putInt("count_sessions", countSessions + 1)
                userEditor.apply()

            } else if (application.wrongArchDetected && profile.hasId()) {
                application.wrongArchDetected = false

                fetchNotifications()

                RateDialogLauncher.maybeShowRateDialog(1)
            }
        }
    }

    public override fun onStart() {
        super.onStart()

        // Registered here and unregistered in onStop, so banners are only delivered while the
        // screen is visible.
        EventBus.getDefault().register(this)

        AppLog.info("onStart %s", javaClass.name)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

        // Ends any pending single-fix request so no location arrives after the screen stops.
        fusedLocationClientLazy.removeLocationUpdates(locationCallback)
    }

    /**
     * Runs on the main thread. Billing screens ignore banners, and any other screen hides the
     * previous banner before building a new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUIEvent(event: StringPair) {
        if (this is IabActivity) {
            return
        }

        headLayer?.hide()

        val view = findViewById<ViewGroup>(android.R.id.content)
        // Inflated with the content view as parent for layout params but not attached; it is
        // attached explicitly further down.
        val mainContent = layoutInflater.inflate(R.layout.head_layer, view, false)

        // bind the required child views of the head layer
        val cancelIv = ViewBindings.findChildViewById<ImageView>(mainContent, R.id.cancelIv)
            ?: throw NullPointerException("Missing required view with ID: " + mainContent.resources.getResourceName(R.id.cancelIv))
        // Each required child must exist in head_layer; a missing one throws a
        // NullPointerException naming its resource id.
        val icon = ViewBindings.findChildViewById<ShapeableImageView>(mainContent, R.id.icon)
            ?: throw NullPointerException("Missing required view with ID: " + mainContent.resources.getResourceName(R.id.icon))
        val messageTv = ViewBindings.findChildViewById<TextView>(mainContent, R.id.messageTv)
            ?: throw NullPointerException("Missing required view with ID: " + mainContent.resources.getResourceName(R.id.messageTv))
        val name = ViewBindings.findChildViewById<TextView>(mainContent, R.id.name)
            ?: throw NullPointerException("Missing required view with ID: " + mainContent.resources.getResourceName(R.id.name))
        // The layout's root view must be a HeadLayer, or this cast throws.
        val headLayerView = mainContent as HeadLayer

        headLayer = headLayerView
        // The banner is given its parent view before it is added to it.
        headLayerView.parentView = view

        val type = event.first
        val str = event.second
        AppLog.debug("debug_pusher 4a %s %s", type, str)

        view.addView(headLayerView)

        try {
            // Only "general_update" and "new_chat_message" fill the banner; any other type returns
            // at once.
            if ("new_chat_message" != type) {
                if ("general_update" == type) {
                    // The parsed update is also reposted on EventBus so other subscribers receive
                    // it. The banner slides down and hides itself after 10000 ms.
                    val modelPusherGeneralUpdate = getGson().fromJson(str, ModelPusherGeneralUpdate::class.java)!!

                    EventBus.getDefault().post(modelPusherGeneralUpdate)

                    headLayerView.startAnimation(headLayerView.slideDownAnimation)
                    headLayerView.postDelayed(headLayerView.hideRunnable, 10000)

                    name.text = modelPusherGeneralUpdate.title
                    messageTv.text = modelPusherGeneralUpdate.message
                    // A general update closes through HeadLayerCloseClick, while chat banners use
                    // HeadLayerDismissClick; both are debounced.
                    cancelIv.setOnClickListener(DebouncedClickListener2(HeadLayerCloseClick(headLayerView)))

                    val parse = parseUrl(modelPusherGeneralUpdate.picture_path)
                    val imageLoader = ImageLoaders.getImageLoader(icon.context)
                    val builder = ImageRequest.Builder(icon.context)
                    builder.data(parse)
                    builder.target(icon)
                    // The black_38 colour shows until the picture loads or when it fails.
                    builder.placeholder(R.color.black_38)
                    imageLoader.enqueue(builder.build())

                    headLayerView.setOnClickListener(DebouncedClickListener2(GeneralUpdateClick(modelPusherGeneralUpdate, headLayerView)))
                    return
                }
                return
            }

            // The !! throws if Gson yields null, for example for an empty payload; the catch below
            // logs it.
            val modelPusherData = getGson().fromJson(str, ModelPusherData::class.java)!!

            headLayerView.startAnimation(headLayerView.slideDownAnimation)
            headLayerView.postDelayed(headLayerView.hideRunnable, 10000)

            val parse2 = parseUrl(modelPusherData.profilePicturePath)

            name.text = modelPusherData.name

            // The marker text "chat_partner_profilbild" is replaced by the localized reveal
            // message, formatted with an empty argument and trimmed.
            val text = if ("chat_partner_profilbild" == modelPusherData.text) {
                val string = headLayerView.context.resources.getString(R.string.fragment_conversation_reveal_message, "")
                string.trim()
            } else {
                modelPusherData.text
            }

            AppLog.debug("debug_pusher 4 %s", text)

            messageTv.text = text
            cancelIv.setOnClickListener(DebouncedClickListener2(HeadLayerDismissClick(headLayerView)))

            val imageLoader2 = ImageLoaders.getImageLoader(icon.context)
            val builder2 = ImageRequest.Builder(icon.context)
            builder2.data(parse2)
            builder2.target(icon)
            builder2.placeholder(R.color.black_38)
            imageLoader2.enqueue(builder2.build())

            headLayerView.setOnClickListener(DebouncedClickListener2(ChatPusherClick(modelPusherData, headLayerView)))
        } catch (e: Exception) {
            AppLog.error(null, e)
        }
    }

    companion object Helpers {
        const val FLAG_NONE: Int = 0

        /**
         * A null location is ignored. Every non-null fix is added to TrackingCollection, but the
         * upload on IO starts only while the network is connected. Errors from the connectivity
         * check are logged.
         */
        internal fun handleLocation(activity: BaseActivity, lastLocation: Location?) {
            if (lastLocation != null) {
                TrackingCollection.addLocation(lastLocation)
                try {
                    if (PriceFormatter.instance.isNetworkConnected()) {
                        AppLog.info("job SendLocationsTask.execute0")

                        AppLog.info("job SendLocationsTask.execute1")

                        AppScope.scope.launch(Dispatchers.IO) {
                            SendLocationsContinuation()
                        }
                    }
                }
                catch (exception: Exception) {
                    AppLog.error(null, exception)
                }
            }
        }
    }
}
