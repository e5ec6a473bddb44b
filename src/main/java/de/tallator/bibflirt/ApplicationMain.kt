/*
 * Application entry point that sets up the process at startup. onCreate first starts Firebase,
 * Facebook and androidx.startup and installs the default EventBus. It then configures the
 * analytics, crash, attribution and ad SDKs from per-SDK opt-out flags in the user preferences,
 * and then initializes Realm. If Realm fails, it records where the app was installed from, shows a
 * toast listing the device's ABIs and returns early, so the later setup steps never run. Activity
 * callbacks track the last started activity, and a process-wide lifecycle observer connects the
 * Pusher client on resume and, on pause, reports an app close and disconnects it.
 */
package de.tallator.bibflirt

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.StrictMode
import android.webkit.WebView
import android.widget.Toast
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import de.tallator.bibflirt.manager.HttpClients
import api.PusherState
import api.Subscription
import app.core.AppContextHolder
import app.core.AppScope
import app.core.CrashlyticsLogger
import app.core.setupConfig
import app.core.ToastFactory
import logging.AppLog
import app.logging.ReportingLogTree
import branch.BranchHelper
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.evernote.android.state.StateSaver
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.maps.MapsInitializer
import com.google.firebase.FirebaseApp
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import counters.CountersRepositoryHolder
import counters.CountersRepositoryImpl
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.tracking.LocationTracker
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import delegates.WeakReferenceDelegate
import util.EventBusLogger

/**
 * Both constants are written as Crashlytics keys, and only when crash reporting is not opted out.
 */
private const val GIT_SHA = ""
private const val BUILD_TIME = "2025-07-03T12:08:41Z"

/**
 * Implements the Coil, WorkManager and Maps factory and callback interfaces, so those libraries
 * take their setup from the application object itself.
 */
class ApplicationMain : BaseApplication2(), Application.ActivityLifecycleCallbacks, Configuration.Provider,
        ImageLoaderFactory, OnMapsSdkInitializedCallback {
    /**
     * Used by fetchCounters, which goes through the holder's repository field to the
     * implementation created here.
     */
    val repository = CountersRepositoryHolder(CountersRepositoryImpl())
    /**
     * Set to true again on every process resume by AppLifecycleObserver.
     */
    var appInForeground = true
    /**
     * Updated on every activity start and left unchanged by the other activity callbacks, so it
     * holds the last started activity.
     */
    var currentActivity: Activity? by WeakReferenceDelegate()
    var wrongArchDetected = false
    /**
     * Set when Realm.init throws, after which onCreate returns before the rest of its setup.
     */
    var realmInitFailed = false

    /**
     * Coil calls this to build its image loader. Crossfade is enabled only from API 28, hardware
     * bitmaps are turned off only on API 26, and network loads go through the shared HTTP client.
     */
    override fun newImageLoader() = ImageLoader.Builder(applicationContext).apply {
        if (Build.VERSION.SDK_INT > 27) {
            crossfade(100)
        }
        if (Build.VERSION.SDK_INT == 26) {
            allowHardware(false)
        }
        okHttpClient { HttpClients.getClient(false) }
    }.build()

    /**
     * Default WorkManager configuration, used when WorkManager is initialized on demand through
     * this provider.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onCreate() {
        super.onCreate()
        // Firebase's options come from the resources (google_app_id, ...); returns the running
        // app where its init provider already started it.
        FirebaseApp.initializeApp(this)
        // What Facebook's init provider does on a device: the host here runs no content providers.
        FacebookSdk.sdkInitialize(this)
        // What androidx.startup's provider does on a device (ProcessLifecycleOwner's foreground events).
        androidx.startup.InitializationProvider().attachInfo(this, packageManager.getProviderInfo(
            android.content.ComponentName(this, androidx.startup.InitializationProvider::class.java), 0))

        AppContextHolder.appContext = this
        // From API 28, WebView does not allow one data directory to be shared between processes,
        // so any process other than the main one (whose name equals the package name) gets its own
        // suffix.
        if (Build.VERSION.SDK_INT >= 28) {
            val processName = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }

        }
        AudienceNetworkAds.initialize(this)

        try {
            // installDefaultEventBus throws if a default bus was already installed, and that
            // exception is ignored rather than crashing startup.
            EventBus.builder().logger(EventBusLogger()).addIndex(EventBusIndex()).installDefaultEventBus()
        } catch (_: EventBusException) {
        }

        // Each SDK setup has its own try block, so a failure in one is logged and the rest still
        // run. A missing preference counts as not opted out.
        run {
            val userPrefs = Subscription.getUserPrefs()
            try {
                val optOut = userPrefs.getBoolean("google_analytics_opt_out", false)
                AppLog.logger.debug("setupGoogleAnalytics %s", optOut)
                val googleAnalytics = GoogleAnalytics.getInstance(this)
                googleAnalytics.setAppOptOut(optOut)
                // With dry run off, hits are really sent. The advertising ID flag below is set
                // regardless of the opt-out, which is applied app-wide above.
                googleAnalytics.setDryRun(false)
                googleAnalytics.enableAutoActivityReports(this)

                val tracker = googleAnalytics.newTracker(R.xml.global_tracker)

                tracker.enableAdvertisingIdCollection(true)
                tracker.enableAutoActivityTracking(true)
            } catch (e: Exception) {

                AppLog.logger.error(null, e)
            }

            try {
                val optOut = userPrefs.getBoolean("crashlytics_opt_out", false)
                AppLog.logger.debug("setupCrashlytics %s", optOut)
                // Collection is disabled when the user opted out, and the build keys and reporting
                // log tree are added only otherwise.
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!optOut)

                if (!optOut) {
                    CrashlyticsLogger.setKey("git_sha", GIT_SHA)
                    CrashlyticsLogger.setKey("build_time", BUILD_TIME)
                    AppLog.logger.plant(ReportingLogTree())
                }
            } catch (e: Exception) {

                AppLog.logger.error(null, e)
            }

            try {
                val optOut = userPrefs.getBoolean("branch_opt_out", false)
                AppLog.logger.debug("setupBranch %s", optOut)
                BranchHelper.getInstance(this).setTrackingDisabled(optOut)
            } catch (e: Exception) {

                AppLog.logger.error(null, e)
            }
            try {
                AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE)
                // Either of the two flags turns off advertiser ID collection and turns on limited
                // event and data usage. Automatic app event logging stays on in both cases.
                val optOut = userPrefs.getBoolean("facebook_opt_out", false)
                        || userPrefs.getBoolean("facebook2_opt_out", false)
                AppLog.logger.debug("setupFacebook %s", optOut)
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                FacebookSdk.setAdvertiserIDCollectionEnabled(!optOut)

                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
                FacebookSdk.setLimitEventAndDataUsage(this, optOut)
            } catch (e: Exception) {

                AppLog.logger.error(null, e)
            }

            try {
                // The return below sits inside an inline run lambda, so it leaves onCreate itself
                // and skips all later setup.
                Realm.init(this)
            } catch (realmError: RuntimeException) {
                realmInitFailed = true
                val installSrc: String
                // From API 30 all three installer fields are combined, for example
                // "init:com.android.vending,origin:null,installing:com.android.vending". Older
                // versions record only the installer package name, made non-null by orEmpty.
                installSrc = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    val info = packageManager.getInstallSourceInfo(packageName)

                    val inst = info.initiatingPackageName
                    val orig = info.originatingPackageName
                    val p = info.installingPackageName

                    "init:$inst,origin:$orig,installing:$p"
                } else {
                    packageManager.getInstallerPackageName(packageName).orEmpty()
                }
                CrashlyticsLogger.setKey("installed from", installSrc)

                // The Play Store check is a substring match, so it works with both formats above.
                val inst = installSrc.contains("com.android.vending")
                        || installSrc.contains("com.google.android.feedback")
                try {
                    // Crashlytics may not be available here, so an IllegalStateException is only
                    // logged as a warning.
                    FirebaseCrashlytics.getInstance().setCustomKey("from play store", inst)
                } catch (ex: IllegalStateException) {

                    AppLog.logger.warn(ex)
                }
                AppLog.logger.error(null, realmError)
                val abis = Build.SUPPORTED_ABIS.joinToString()
                // The toast shows the supported ABIs joined with joinToString's default separator,
                // for example "arm64-v8a, armeabi-v7a, armeabi".
                val msg = resources.getString(R.string.wrong_arch, abis)
                ToastFactory.makeToast(Toast.LENGTH_LONG, msg).show()
                return
            }
        }
        // Any schema change that needs a migration deletes the local database instead. Reads and
        // writes are allowed on the main thread.
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .deleteRealmIfMigrationNeeded()
                .name(".dates.spotted")
                .build()
        )
        // This is registered only after Realm init succeeds, so currentActivity is never set when
        // onCreate returned early.
        registerActivityLifecycleCallbacks(this)

        // The builder enables no detections, so this installs an empty VM policy.
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .build()
        )

        val emojiConfig = DefaultEmojiCompatConfig.create(this)
        // create returns null when no emoji font provider is found, and EmojiCompat then falls
        // back to its context-based init. Otherwise EmojiCompat renders every emoji, not only the
        // ones the system font lacks.
        if (emojiConfig == null) {
            EmojiCompat.init(this)
        } else {
            emojiConfig.setReplaceAll(true)
            EmojiCompat.init(emojiConfig)
        }

        // ProcessLifecycleOwner reports on the whole app, so the observer reacts to the app
        // entering and leaving the foreground rather than to single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())

        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true)

        // Runs in the background without being awaited, and onCreate carries on.
        AppScope.scope.launch(Dispatchers.Default) { setupConfig() }
        try {
            LocationTracker.ServiceManager.getOrStart()
        } catch (e: Exception) {

            AppLog.logger.error(null, e)
        }
        try {
            // Requests the latest renderer; the one actually used is reported back through
            // onMapsSdkInitialized.
            MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        } catch (e: RuntimeException) {
            AppLog.logger.error(null, e)
        } catch (e: RemoteException) {
            AppLog.logger.error(null, e)
        }
    }
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {

        // Records the renderer actually granted, LATEST or LEGACY, for crash reports.
        CrashlyticsLogger.setKey("map", renderer.name)
    }

    fun fetchCounters() {
        // Fire-and-forget on the app scope, so callers get no result back.
        AppScope.scope.launch { repository.repository.fetchCounters() }
    }

    private fun sendAppCloseEvent() {
        // Any failure of the request is swallowed, so closing the app never surfaces a network
        // error.
        AppScope.scope.launch {
            try {
                MyRetrofit.api.patchCloseApp(EMPTY_REQUEST)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Declared inner so it can set appInForeground on the application.
     */
    inner class AppLifecycleObserver : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
        }

        override fun onResume(owner: LifecycleOwner) {
            appInForeground = true
            // The client is reached only when PusherState holds one, and it is connected again on
            // each resume.
            PusherState.pusherClient?.connect(null)
        }

        override fun onPause(owner: LifecycleOwner) {
            // Reports the close before dropping the realtime connection, and both happen on every
            // process pause.
            sendAppCloseEvent()

            PusherState.pusherClient?.disconnect()
        }

        override fun onStart(owner: LifecycleOwner) {
        }

        override fun onStop(owner: LifecycleOwner) {
        }

        override fun onDestroy(owner: LifecycleOwner) {
        }
    }
}
