/*
 * Holds app-wide helpers in one singleton: opening the login screen, asking for location
 * permissions from an activity or, through an ongoing notification, from a service, a shared Gson
 * with custom deserializers, a device label and a link handler that passes tapped URLs to a
 * callback. The two flags are shared mutable state that any caller can read or set. For a service,
 * a ResultReceiver rides in an Intent to MainActivity, which is wrapped in a PendingIntent on
 * notification 9221. cancelTrackingNotification removes that same notification.
 */
package de.tallator.bibflirt.utils

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import app.core.RealmExclusionStrategy as GsonExclusionStrategy
import app.core.capitalize

import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.JSONObjectDeserializer
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelProfileDeserializer
import de.tallator.bibflirt.models.hyperlocal.HyperItemBaseDeserializer
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItemDeserializer
import de.tallator.bibflirt.models.hyperlocal.ProfileToDejavuDeserializer
import de.tallator.bibflirt.ui.login.LoginActivity
import de.tallator.bibflirt.ui.main.ActivateGpsActivity
import de.tallator.bibflirt.ui.main.MainActivity

import org.json.JSONObject
import timber.log.Timber

object Utils {

    /**
     * Set once location permissions have been requested, so that they are not requested again
     * unless the request is forced.
     */
    var permissionRequested = false

    /**
     * Tells others if the user has granted the necessary permissions or not.
     */
    var permissionsGranted = false

    /**
     * Both branches clear the task, so the login screen is left as the only activity in it. The
     * activity branch turns off the transition with overridePendingTransition. The context branch
     * uses FLAG_ACTIVITY_NO_ANIMATION, because there is no activity to call.
     */
    fun openLoginScreen(context: Context) {
        // If the context is not an Activity, its applicationContext must be ApplicationMain, or
        // this cast throws ClassCastException.
        val activity = context as? Activity ?: (context.applicationContext as ApplicationMain).currentActivity
        if (activity != null) {
            activity.overridePendingTransition(0, 0)
            val i = Intent(activity, LoginActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(i)
        } else {
            val i = Intent(context, LoginActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(i)
        }
    }

    /**
     * This function asks for permissions to use the device location.
     *
     * In order to avoid requesting permissions twice consecutively, we make sure the activity that
     * triggered the flow to get some permissions is not [ActivateGpsActivity]. Unless [force] is set,
     * the permissions are only requested once.
     */
    fun requestLocationPermissions2(activity: FragmentActivity, force: Boolean) {
        Timber.d("requestLocationPermissions(${activity.javaClass.name}, $force)")

        // If the triggering activity is ActivateGpsActivity, do not request permissions
        if (activity is ActivateGpsActivity) {
            return
        }

        // The ActivateGpsActivity check runs first, so force cannot override it. force only skips
        // the once-only guard.
        if (!force && permissionRequested) {
            return
        }

        // The flag is set before the request is sent, so repeated calls made before the result
        // comes back do not ask again.
        permissionRequested = true

        // From API 29, background location is a separate permission and is asked for together with
        // fine location. Both branches use request code 1223, which the activity's
        // onRequestPermissionsResult receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
            ActivityCompat.requestPermissions(activity, permissions, 1223)
        } else {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            ActivityCompat.requestPermissions(activity, permissions, 1223)
        }
    }

    /**
     * T must be a Context and also receive permission results, so a service can get them even
     * though it cannot show the permission dialog itself.
     */
    fun <T> requestPermissionsFromService(context: T) where T : Context, T : ActivityCompat.OnRequestPermissionsResultCallback {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        val notificationTitle = context.getString(R.string.service_tracking_notification_title)
        val notificationText = context.getString(R.string.service_tracking_notification_text)

        // Forwards the permission results delivered by MainActivity back to the caller
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(requestCode: Int, resultData: Bundle?) {
                // This throws NullPointerException if the sender passes a null bundle.
                val data = resultData!!
                val outPermissions = data.getStringArray("de.tallator.bibflirt.utils.permissions")
                val grantResults = data.getIntArray("de.tallator.bibflirt.utils.grant_results")

                // The request code is passed on unchanged, whatever value the sender used.
                if (outPermissions != null && grantResults != null) {
                    context.onRequestPermissionsResult(requestCode, outPermissions, grantResults)
                } else {
                    Timber.w("outPermissions and grantResults cannot be null, %s, %s",
                        outPermissions, grantResults)
                }
            }
        }

        val startMainActivityIntent = Intent(context, MainActivity::class.java)
        // These extra keys must match the ones read in onReceiveResult and on the receiving side.
        // 827 is the request code sent with the permissions.
        startMainActivityIntent.putExtra("de.tallator.bibflirt.utils.result_receiver", receiver)
        startMainActivityIntent.putExtra("de.tallator.bibflirt.utils.permissions", permissions)
        startMainActivityIntent.putExtra("de.tallator.bibflirt.utils.request_code", 827)
        val intents = ArrayList<Intent>().apply { add(startMainActivityIntent) }

        // Only the copy of the first intent gets the task flags, so the intent in the list is left
        // as it is. Opening the notification then starts MainActivity in a fresh task.
        val pendingIntent = intents.run {
            val elements = toTypedArray()
            if (elements.isEmpty()) {
                throw IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent")
            }
            elements[0] = Intent(elements[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME
            )

            // The request code is 0 and FLAG_UPDATE_CURRENT is set, so a later call updates the
            // extras of the existing PendingIntent. The newest receiver is the one that gets
            // delivered.
            PendingIntent.getActivities(context, 0, elements, PendingIntent.FLAG_UPDATE_CURRENT, null)
        }

        Notifications().run {
            // This ID must stay equal to the one in cancelTrackingNotification, or the
            // notification can never be removed.
            val notificationId = 9221
            val notification = buildNotification(title = notificationTitle,
                text = notificationText)
                .apply {
                    // An ongoing notification cannot be swiped away, so it stays until it is
                    // cancelled in code.
                    setOngoing(true)
                    setWhen(0)
                    setContentIntent(pendingIntent)
                    setStyle(null)
                }

            showNotification(notificationId, notification)
        }
    }

    /**
     * Tells us if a rationale should be shown for the location permissions
     *
     * @return true if a rationale should be shown for either ACCESS_FINE_LOCATION or
     * ACCESS_BACKGROUND_LOCATION
     */
    fun hasLocationPermission(activity: FragmentActivity): Boolean {
        val locationFine = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        // Before API 29 there is no separate background permission, so only the fine-location
        // rationale counts.
        val locationBackground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            false
        }

        return locationFine || locationBackground
    }

    fun cancelTrackingNotification(context: Context) {
        val notificationId = 9221
        // A null tag matches a notification that was posted with only an ID.
        NotificationManagerCompat.from(context).cancel(null, notificationId)
    }

    /**
     * The instance is built once, on first access. Kotlin's default lazy is synchronized, so every
     * thread shares this one instance.
     */
    val gson: Gson by lazy {
        val builder = GsonBuilder()
        builder.setExclusionStrategies(GsonExclusionStrategy())
        // With this set, NaN and Infinity are written out instead of making serialization throw.
        builder.serializeSpecialFloatingPointValues()

        // Register type adapters for each model that needs special treatment
        builder.registerTypeAdapter(ModelHyperItemBase::class.java, HyperItemBaseDeserializer())
        builder.registerTypeAdapter(ModelMyFlirtsItem::class.java, ModelMyFlirtsItemDeserializer())
        builder.registerTypeAdapter(ModelProfile::class.java, ModelProfileDeserializer())
        builder.registerTypeAdapter(ModelHyperDejavu::class.java, ProfileToDejavuDeserializer())
        builder.registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
        builder.create()
    }

    /**
     * The check is case-sensitive. For manufacturer "Acme" and model "Acme One", only the model is
     * used. For model "One", the result is the capitalized manufacturer, a space, then "One".
     */
    val deviceModel by lazy {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        if (model.startsWith(manufacturer)) {
            model.capitalize
        } else {
            manufacturer.capitalize + " " + model
        }
    }

    /**
     * Subclasses supply onUrlClicked and receive the URL of the link span under a tap.
     */
    abstract class UrlLinkMovementMethod : LinkMovementMethod() {

        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action

            // Only ACTION_UP is handled here, and true is returned even when no link was hit. Down
            // and move events still go to LinkMovementMethod.
            return if (action == MotionEvent.ACTION_UP) {
                var x = event.x
                var y = event.y

                // The touch point is turned into text-layout coordinates: padding is subtracted
                // and scroll is added. For example, x=50 with left padding 10 and scrollX 0 gives
                // 40.
                x -= widget.totalPaddingLeft.toFloat()
                y -= widget.totalPaddingTop.toFloat()

                x += widget.scrollX.toFloat()
                y += widget.scrollY.toFloat()

                val layout = widget.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)

                // A zero-width range returns every URLSpan covering that character. With
                // overlapping spans only the first is used, and none means no callback.
                val links = buffer.getSpans(off, off, URLSpan::class.java)

                val link = links.firstOrNull()
                if (link != null) {
                    onUrlClicked(link.url)
                }

                true
            } else {
                super.onTouchEvent(widget, buffer, event)
            }
        }

        /**
         * url is the raw value of the span, passed on without any checks.
         */
        abstract fun onUrlClicked(url: String)

    }
}
