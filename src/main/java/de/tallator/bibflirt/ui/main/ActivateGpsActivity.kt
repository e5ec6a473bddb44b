/*
 * Asks the user for location access step by step, then moves on into the login flow or simply
 * closes. requestPermissions follows a fixed order: fine location first, then background location
 * on Android Q and later, and once both are held either a location settings check or a direct
 * finish. The permission launcher calls it again after each full grant. Every shown ending calls
 * startNextActivity, which picks the next screen from the profile when login_flow is set, finishes
 * and starts the location tracker. Analytics and EventBus events record whether location ended up
 * granted.
 */
package de.tallator.bibflirt.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.async.ExceptionHandlers
import app.base.BaseActivity
import app.core.PriceFormatter
import app.core.AppUtils
import app.core.DebouncedClickListener2
import app.core.ToastFactory
import app.event.Event
import app.insets.InsetsListener
import logging.AppLog
import app.main.background.GpsSettingsCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.ActivityActivateGpsBinding
import de.tallator.bibflirt.tracking.LocationTracker
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class ActivateGpsActivity : BaseActivity() {
    /**
     * The binding is inflated on first use with no parent, and onCreate sets its root as the
     * content view.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityActivateGpsBinding.bind(layoutInflater.inflate(R.layout.activity_activate_gps, null, false))
    }

    /**
     * Counted up once for each permission request launched from requestPermissions.
     */
    private var permissionRequestCount = 0
    /**
     * Time of the latest permission request launch, in epoch milliseconds.
     */
    private var lastPermissionRequestTime: Long = 0L
    private var lastResumeTime: Long = 0L
    /**
     * Read once from the intent; it is false when the extra is missing, and then the activity only
     * finishes without starting another screen.
     */
    private val loginFlow by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra("login_flow", false) }

    object ActivityIntentFactory {
        /**
         * Builds the intent that carries the login_flow flag read by loginFlow.
         */
        fun createIntent(context: Context, loginFlow: Boolean): Intent {
            return Intent(context, ActivateGpsActivity::class.java).apply {
                putExtra("login_flow", loginFlow)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Draws edge to edge with a transparent status bar, and window insets go to InsetsListener
        // on the root.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, InsetsListener())

        binding.gpsTv.text = PriceFormatter.instance.getAppString(R.string.activity_gps_subtitle)

        binding.gotItBtn.setOnClickListener(
            DebouncedClickListener2 {
                Analytics.logEvent(this@ActivateGpsActivity, "location_done", null)
                // Logs the choice and starts the permission sequence at its first step.
                requestPermissions()
            }
        )

        binding.laterBtn.setOnClickListener(
            DebouncedClickListener2 {
                // Declining skips every request: the result is cancelled, but the next step still
                // runs.
                setResult(Activity.RESULT_CANCELED)
                startNextActivity()
            }
        )

        Analytics.logEvent(this, "location_request", null)
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.isNotEmpty() && results.values.all { it }) {
                // A full grant re-enters requestPermissions, so fine location leads to background
                // location and then to the settings check. An empty result is a cancelled request.
                requestPermissions()
            } else {
                // Any denial ends the sequence with a cancelled result.
                setResult(Activity.RESULT_CANCELED)
                startNextActivity()
            }
        }

    /**
     * Each call handles one step and relies on the launcher to call again. For example, on Android
     * Q with neither permission, the first call requests fine location, the grant re-enters and
     * requests background location, and the third call reaches the final branch.
     */
    fun requestPermissions() {
        AppLog.debug("requestPermissions()")
        // Read before the checks; in the final branch it decides between the settings check and an
        // immediate finish.
        val shouldShowRequestLocationPermission = AppUtils.shouldShowRequestLocationPermission2(this)
        if (ContextCompat.checkSelfPermission(PriceFormatter.instance, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            AppLog.debug("!UtilsAndroid.hasFineLocationPermission()")
            lastPermissionRequestTime = System.currentTimeMillis()
            permissionRequestCount++
            requestPermissions2(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(PriceFormatter.instance, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            AppLog.debug("!UtilsAndroid.hasBackgroundLocationPermission()")
            lastPermissionRequestTime = System.currentTimeMillis()
            permissionRequestCount++
            requestPermissions2(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        } else {
            // With both permissions held, a true flag asks Play services to check the device
            // location settings; otherwise the state is recorded and the activity finishes right
            // away.
            if (shouldShowRequestLocationPermission) {
                requestGpsActivation2(createLocationRequest2())
            } else {
                lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                    trackGpsActivation(PriceFormatter.instance.hasLocationPermissions())
                    setResult(Activity.RESULT_OK)
                    startNextActivity()
                }
            }
        }
    }

    /**
     * The outcome goes to GpsSettingsCallback. Passing the activity to addOnCompleteListener ties
     * the listener to the activity's lifecycle, so it is removed when the activity stops.
     */
    fun requestGpsActivation2(locationRequest: LocationRequest) {
        AppLog.debug("requestGpsActivation()")
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        val callback = GpsSettingsCallback(this)
        task.addOnCompleteListener(this, callback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val currentTime = System.currentTimeMillis()
        val timeDifference = currentTime - lastResumeTime
        // A result within 300 ms of lastResumeTime opens this app's system settings page with
        // request code 2399 instead of finishing.
        if (timeDifference < 300) {
        AppLog.debug("try again getAppSettingsIntent()")
        startActivityForResult(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            ), 2399)
        } else if (requestCode == 2399 || requestCode == 9928) {
            // Otherwise only request codes 2399 and 9928 finish the flow here, the same as in
            // onActivityResult.
            val activated = PriceFormatter.instance.hasLocationPermissions()
            trackGpsActivation(activated)
            setResult(Activity.RESULT_OK)
            startNextActivity()
        }
    }

    fun requestPermissions2(permissions: Array<String>) {
        // A background request first shows a toast built from showBackgroundPermissionHint, then
        // the system dialog.
        if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            showBackgroundPermissionHint()
        }
        permissionLauncher.launch(permissions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debug("onActivityResult($requestCode, $resultCode, $data)")
        // Code 2399 is the settings page opened in onRequestPermissionsResult. On return, the
        // permissions are read again rather than relying on resultCode, and the result is always
        // reported as OK.
        if (requestCode == 2399 || requestCode == 9928) {
            val activated = PriceFormatter.instance.hasLocationPermissions()
            trackGpsActivation(activated)
            setResult(Activity.RESULT_OK)
            startNextActivity()
        }
    }

    /**
     * Posts type 1 when granted and type 3 when not. It sets type on Event itself rather than on a
     * new instance.
     */
    fun trackGpsActivation(activated: Boolean) {
        if (activated) {
            Analytics.logEvent(this, "gps_activated", null)
            EventBus.getDefault().post(Event.apply { type = 1 })
        } else {
            Analytics.logEvent(this, "gps_deactivated", null)
            EventBus.getDefault().post(Event.apply { type = 3 })
        }
    }

    fun startNextActivity() {
        // Order of checks: an unconfirmed profile goes to MissingDataActivity marked
        // fromregistration, a missing picture goes to AddPictureActivity, and only a complete
        // profile reaches MainActivity.
        if (loginFlow) {
            if (!profile.confirmed) {
                AppLog.debug("startNextActivity MissingDataActivity")
                val intent = Intent(this, MissingDataActivity::class.java)
                intent.putExtra("fromregistration", true)
                startActivity(intent)
            } else if (!profile.hasProfilePicture()) {
                AppLog.debug("startNextActivity AddPictureActivity")
                startActivity(Intent(this, AddPictureActivity::class.java))
            } else {
                AppLog.debug("startNextActivity AppManager.getStartIntent")
                startActivity(
                    if (config.start_screen == "dejavu")
                        Intent(this, MainActivity::class.java)
                    else Intent(this, MainActivity::class.java)
                )
            }
        }
        // Finishing and starting the location tracker happen on every path, including the
        // cancelled ones and the ones without login_flow.
        finish()
        LocationTracker.ServiceManager.getOrStart()
    }

    fun showBackgroundPermissionHint() {
        // From Android R the system supplies the label of the background option, and the toast
        // names it; a blank label falls back to the generic text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val label = packageManager.backgroundPermissionOptionLabel
            if (label.isBlank()) {
                ToastFactory.makeToast(
                    Toast.LENGTH_SHORT,
                    PriceFormatter.instance.resources.getText(R.string.activate_gps_permissions)
                ).show()
            } else {
                val text = resources.getString(R.string.activate_gps_permissions2, label)
                ToastFactory.makeToast(Toast.LENGTH_SHORT, text).show()
            }
        } else {
            ToastFactory.makeToast(
                Toast.LENGTH_SHORT,
                PriceFormatter.instance.resources.getText(R.string.activate_gps_permissions)
            ).show()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * A single high-accuracy request with interval 0 that expires after 60 seconds and allows
         * at most one update. Here it only describes the needed settings to the settings check.
         */
        fun createLocationRequest2(): LocationRequest {

            AppLog.debug("createLocationRequest()")
            val builder = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L).apply {
                setDurationMillis(60_000L)
                setMaxUpdates(1)
            }
            return builder.build()
        }
    }
}
