package utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Parcelable
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment
import app.core.PriceFormatter
import com.google.android.material.navigation.NavigationBarView
import de.tallator.bibflirt.ui.main.MainActivity

// Small helpers of the main screen (MainActivity).

/** A plain click listener around a lambda. */
class ClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = action(v)
}

/** Click on the main toolbar (scrolls the visible stream back to its top). */
class ToolbarClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = action(v)
}

/** Leaves the app from its main screen, as back on the first tab does. */
fun Activity.exitApp() {
    finish()
}

/** True once the fragment has a view (its view binding can be read). */
fun Fragment.isViewCreated(): Boolean = view != null

/** Selects the bottom navigation item at [position] (in menu order). */
fun NavigationBarView.selectItemAtPosition(position: Int) {
    if (position in 0 until menu.size()) {
        val id = menu.getItem(position).itemId
        if (selectedItemId != id) selectedItemId = id
    }
}

private var versionChecked = false

/**
 * Checks done each time the main screen starts: once per process, whether the store has a newer
 * version than this one (config android_latest_app_version), which opens the update prompt.
 */
fun MainActivity.checkStartConditions() {
    if (versionChecked) return
    versionChecked = true
    PriceFormatter.checkLatestVersion(PriceFormatter(), config)
}

object LocationPermissions {
    /** Notification that asks for the location permission from the background (see AppUtils). */
    private const val PERMISSION_NOTIFICATION_ID = 9221

    /** True when the app may not read the location, or location is switched off on the device. */
    fun isLocationDisabled(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) return true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return true
        return !LocationManagerCompat.isLocationEnabled(manager)
    }

    /** The permission request has been answered: its notification goes away. */
    fun clearRequest() {
        NotificationManagerCompat.from(app.core.AppContextHolder.internalCtx).cancel(PERMISSION_NOTIFICATION_ID)
    }
}

object IntentUtils {
    /** A Parcelable extra of the given class, or null. */
    fun <T : Parcelable> getParcelable(intent: Intent?, key: String, cls: Class<T>): T? {
        if (intent == null) return null
        return if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(key, cls)
        } else {
            @Suppress("DEPRECATION")
            cls.cast(intent.getParcelableExtra<Parcelable>(key))
        }
    }
}

object DeviceUtils {
    /** True when some activity on the device answers the "always allow Wi-Fi scanning" request. */
    fun canRequestWifiScan(): Boolean = PriceFormatter().canRequestWifiScan()
}
