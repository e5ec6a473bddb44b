/*
 * Holds app-wide helpers: a shared Gson with model deserializers, a readable device name,
 * navigation back to login, a foreground check and the location permission flows. Requests made
 * from an activity are gated by the permissionRequested flag. Requests made from a service instead
 * post an ongoing notification with id 9221, at most once every two hours, using a timestamp kept
 * in the user settings store. cancelTrackingNotification removes that same notification.
 * LinkClickMovementMethod sends taps on links in a TextView to an openUrl that subclasses supply.
 */
package app.util

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.JSONObjectDeserializer
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelProfileDeserializer
import de.tallator.bibflirt.models.hyperlocal.HyperItemBaseDeserializer
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItemDeserializer
import de.tallator.bibflirt.models.hyperlocal.ProfileToDejavuDeserializer
import de.tallator.bibflirt.ui.login.LoginActivity
import de.tallator.bibflirt.ui.login.MissingDataActivity
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.PermissionResultReceiver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import java.time.Instant
import java.time.temporal.ChronoUnit

object Utils {
    /**
     * Set on the first request so that later non-forced calls do nothing; it lives only in memory
     * and resets when the process restarts.
     */
    var permissionRequested = false

    /**
     * Built lazily on first use; serializeNulls keeps null fields in the output JSON instead of
     * dropping them.
     */
    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapterFactory(GsonAdapterFactory())
            .serializeNulls()
            .registerTypeAdapter(ModelHyperItemBase::class.java, HyperItemBaseDeserializer())
            .registerTypeAdapter(ModelMyFlirtsItem::class.java, ModelMyFlirtsItemDeserializer())
            .registerTypeAdapter(ModelProfile::class.java, ModelProfileDeserializer())
            .registerTypeAdapter(ModelHyperDejavu::class.java, ProfileToDejavuDeserializer())
            .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
            .create()
    }

    val deviceName: String by lazy(LazyThreadSafetyMode.NONE) {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the manufacturer: manufacturer "Acme" with model "Acme X1" gives "Acme
        // X1", and model "X1" also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            model.capitalized()
        } else {
            "${manufacturer.capitalized()} $model"
        }
    }

    fun Context.restartLogin() {
        // If the context leads to an activity, that activity starts login; otherwise the context
        // itself starts it with no animation. NEW_TASK with CLEAR_TASK clears the existing task,
        // so login becomes its only activity.
        val activity = this.findActivity()
        if (activity != null) {
            activity.overridePendingTransition(0, 0)
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            this.startActivity(intent)
        }
    }

    fun isAppInForeground(): Boolean {
        // Casts the application context to ApplicationMain. A null current activity, or one that
        // is not an AppCompatActivity, counts as background.
        val activity = (AppContext.get() as ApplicationMain).currentActivity()
        val lifecycleState = (activity as? AppCompatActivity)?.lifecycle?.currentState
        // Only RESUMED counts, so an activity that is started but paused gives false.
        val isInForeground = lifecycleState != null && lifecycleState >= Lifecycle.State.RESUMED
        Timber.d("isAppInForeground $isInForeground")
        return isInForeground
    }

    fun <T> requestLocationPermissionsFromService(context: T, unitySubsystems: ModelConfig) where T : Context, T : ActivityCompat.OnRequestPermissionsResultCallback {
        // From Android Q on, background location is requested together with fine location.
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        AppScope.launch {
            val userStore = SettingsContext.userStore
            val gpsPushTime = userStore.data.first()[SettingsContext.gpsPushTime]
            // A missing timestamp becomes epoch second 0, so the first call shows the
            // notification.
            val lastShown = Instant.ofEpochSecond(gpsPushTime ?: 0L)
            val now = Instant.now()
            // HOURS.between truncates: from 10:00, a check at 11:59 gives 1 and nothing happens,
            // while 12:00 gives 2 and the notification is shown.
            if (ChronoUnit.HOURS.between(lastShown, now) >= 2) {
                // show new location tracking notification
                val title = context.resources.getString(R.string.service_tracking_notification_title)
                val text = context.resources.getString(R.string.service_tracking_notification_text)

                // The receiver, the permission array and request code 827 are passed to
                // MainActivity as extras.
                val receiver = PermissionResultReceiver(context, MainHandlers.syncHandler)
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                // request code 0, so the newest receiver is the one delivered.
                val pendingIntent = PendingIntent.getActivities(
                    context, 0,
                    arrayOf(Intent(context, MainActivity::class.java).apply {
                        putExtra("de.tallator.bibflirt.utils.result_receiver", receiver)
                        putExtra("de.tallator.bibflirt.utils.permissions", permissions)
                        putExtra("de.tallator.bibflirt.utils.request_code", 827)
                    }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

                val notificationHelper = NotificationHelper()
                val builder = notificationHelper.buildNotification(
                    unitySubsystems, title = title, text = text
                )
                // An ongoing notification cannot be swiped away, and the null sound keeps it
                // silent.
                builder.setOngoing(true)
                builder.mNotification.`when` = 0
                builder.setContentIntent(pendingIntent)
                builder.setSound(null)
                // This id must match the one that cancelTrackingNotification cancels.
                notificationHelper.showNotification(9221, builder)
                // The timestamp is written only after the notification is shown, in epoch seconds,
                // the same unit read above.
                userStore.edit { it[SettingsContext.gpsPushTime] = now.epochSecond }
            }
        }
    }

    fun requestLocationPermissions(activity: FragmentActivity, force: Boolean) {
        Timber.d("requestLocationPermissions(${activity.javaClass.name}, $force)")
        // These two activities never trigger a request, even when force is true.
        if (activity is ActivateGpsActivity || activity is MissingDataActivity) {
            return
        }
        // force bypasses the flag. The result arrives in the activity's permission callback with
        // request code 1223.
        if (force || !permissionRequested) {
            permissionRequested = true
            ActivityCompat.requestPermissions(
                activity,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                } else {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                },
                1223
            )
        }
    }

    fun shouldShowLocationRationale(activity: FragmentActivity): Boolean {
        val shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
        // The background rationale is checked only on Q and later, the same versions on which the
        // service flow asks for that permission.
        val shouldShowRationale2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        Timber.d("shouldShowRequestLocationPermission() $shouldShowRationale $shouldShowRationale2")
        return shouldShowRationale || shouldShowRationale2
    }

    fun cancelTrackingNotification() {
        val context = AppContext.get()
        NotificationManagerCompat.from(context).cancel(
            9221
        )
    }

    abstract class LinkClickMovementMethod : LinkMovementMethod() {
        abstract fun openUrl(url: String)

        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            // Events other than ACTION_UP keep the default handling, so a link opens only when the
            // finger is released.
            if (event.action != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event)
            }
            var x = event.x
            var y = event.y
            // Turns touch coordinates into layout coordinates by removing padding and adding
            // scroll, so taps on scrolled text hit the right line.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout: Layout = widget.layout
            val line = layout.getLineForVertical(y.toInt())
            val off = layout.getOffsetForHorizontal(line, x)
            // Takes the first URL span at the touched character. It returns true even when there
            // is no link, which consumes the up event.
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            link.firstOrNull()?.let { openUrl(it.url) }
            return true
        }
    }
}
