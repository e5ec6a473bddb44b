/*
 * Collects app-wide helpers: a lazily built shared Gson, a readable device name, location
 * permission prompts, a foreground check, a login redirect and a link-reporting movement method.
 * Activities ask for permission directly, guarded by the process-wide locationPromptShown flag.
 * Code without an activity instead posts an ongoing notification, throttled through the
 * gpsPushTime preference, which opens MainActivity to make the request. That notification uses id
 * 9221, and cancelTrackingNotification removes it by the same id.
 */
package app.core

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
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
import de.tallator.bibflirt.utils.RequestPermissionsResultReceiver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import timber.log.Timber

object AppUtils {

	/**
	 * Set by the first prompt and read on later calls, so each further prompt needs promptAgain;
	 * nothing in this object clears it.
	 */
	var locationPromptShown = false

	/**
	 * Built on the first getGson call and reused after that; the adapters replace Gson's
	 * reflection for these model types, and special float values let NaN or Infinity be written
	 * instead of throwing.
	 */
	private val gsonLazy = lazy {
		GsonBuilder().apply {
			setExclusionStrategies(RealmExclusionStrategy())
			serializeSpecialFloatingPointValues()
			registerTypeAdapter(ModelHyperItemBase::class.java, HyperItemBaseDeserializer())
			registerTypeAdapter(ModelMyFlirtsItem::class.java, ModelMyFlirtsItemDeserializer())
			registerTypeAdapter(ModelProfile::class.java, ModelProfileDeserializer())
			registerTypeAdapter(ModelHyperDejavu::class.java, ProfileToDejavuDeserializer())
			registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
		}.create()
	}

	@JvmStatic
	fun getGson() = gsonLazy.value

	/**
	 * The case-sensitive startsWith avoids repeating the maker: model "Acme X1" from maker "Acme"
	 * gives only the capitalized model, while model "X1" gives the capitalized maker, a space,
	 * then "X1".
	 */
	val deviceNameLazy = lazy { if(Build.MODEL.startsWith(Build.MANUFACTURER)) ActivityHelper.capitalize(Build.MODEL) else ActivityHelper.capitalize(Build.MANUFACTURER) + " " + Build.MODEL }

	@JvmStatic
	fun requestLocationPermissions2(activity: FragmentActivity, promptAgain: Boolean) {
		Timber.d("requestLocationPermissions(${activity::class.java.name}, $promptAgain)")
		// No prompt is issued while ActivateGpsActivity or MissingDataActivity is on screen; the
		// result reaches the activity under request code 1223.
		if(activity !is ActivateGpsActivity && activity !is MissingDataActivity) {
			if (promptAgain || !locationPromptShown) {
				locationPromptShown = true
				ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1223)
			}
		}
	}

	@JvmStatic
	fun shouldShowRequestLocationPermission2(activity: FragmentActivity): Boolean {
		val showRationaleForeground = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
		// Below Android 10 there is no background location permission, so that half counts as
		// false.
		val showRationaleBackground: Boolean = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) else false
		Timber.d("shouldShowRequestLocationPermission() $showRationaleForeground $showRationaleBackground")
		return showRationaleForeground || showRationaleBackground
	}

	/**
	 * Background location joins the list only on Android 10 and later.
	 */
	fun requestLocationPermissionsFromService(context: Context, config: ModelConfig) {
		val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

		AppScope.scope.launch {
			// A missing stamp defaults to 0, so the first call always passes the two-hour check.
			val lastNotificationTime = PreferencesStore.forUser.data.first()[PreferencesStore.gpsPushTime] ?: 0L
			val now = Instant.now()
			// The permission notification is shown at most every two hours
			if(Instant.ofEpochSecond(lastNotificationTime).until(now, ChronoUnit.HOURS) >= 2) {
				val title = context.resources.getString(R.string.service_tracking_notification_title)
				val text = context.resources.getString(R.string.service_tracking_notification_text)
				val rrr = RequestPermissionsResultReceiver(context, MainHandlers.mainHandler)
				// The three extras carry the result receiver, the permission array and request
				// code 827 to MainActivity.
				val requestPermissionsIntent = Intent(context, MainActivity::class.java).apply {
					putExtra("de.tallator.bibflirt.utils.result_receiver", rrr)
					putExtra("de.tallator.bibflirt.utils.permissions", permissions)
					putExtra("de.tallator.bibflirt.utils.request_code", 827)
				}

				// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
				// request code 0, so each post carries the current permission list.
				val pIntent = TaskStackBuilder.create(context).apply {
					addNextIntent(requestPermissionsIntent)
				}.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

				NotificationHelper().run {
					buildNotification(config, title = title, text = text).apply {
						// Ongoing keeps the notification in place until it is cancelled; clearing
						// the style leaves plain title and text.
						this.setOngoing(true)
						this.setWhen(0L)
						this.setContentIntent(pIntent)
						this.setStyle(null as NotificationCompat.Style?)
					}.also {
						showNotification(9221, it)
					}
				}
				// The stamp is written only after the notification is shown, so the two hours
				// count from the last display.
				PreferencesStore.forUser.edit {
					it[PreferencesStore.gpsPushTime] = now.epochSecond
				}
			}
		}
	}

	val isAppInForeground: Boolean
		get() {
			// Null or non-AppCompat activities count as background; only a resumed
			// AppCompatActivity counts as foreground.
			val activity = (AppContextHolder.instance as ApplicationMain).currentActivity
			val result = when(activity) {
				is AppCompatActivity -> {
					activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
				}
				else -> false
			}
			Timber.d("isAppInForeground $result")
			return result
		}

	fun cancelTrackingNotification() {
		val context = AppContextHolder.instance
		val notificationManager = NotificationManagerCompat.from(context)
		// Uses the null tag and id 9221 that showNotification was given above.
		notificationManager.cancel(null, 9221)
	}

	/**
	 * With an activity, the transition is suppressed on that activity. Without one, NO_ANIMATION
	 * does that job and NEW_TASK allows starting from a non-activity context.
	 */
	fun redirectToLogin(context: Context) {
		val activity = ActivityHelper.findActivity(context)
		if(activity != null) {
			activity.overridePendingTransition(0, 0)
			Intent(activity, LoginActivity::class.java).apply {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
			}.let { i ->
				activity.startActivity(i)
			}
		} else {
			Intent(context, LoginActivity::class.java).apply {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
			}.let { i ->
				context.startActivity(i)
			}
		}
	}

	/**
	 * Reports the first URLSpan under the lifted finger to onLinkClicked. Every ACTION_UP is
	 * consumed even when no link is hit, so the default link handling never runs on release.
	 */
	abstract class UrlLinkMovementMethod: LinkMovementMethod() {
		abstract fun onLinkClicked(url: String)

		override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
			if (event.action == MotionEvent.ACTION_UP) {
				var x = event.x
				var y = event.y
				// Moves the touch into layout coordinates: touch x 120, left padding 16 and
				// scrollX 0 give 104.
				x -= widget.totalPaddingLeft.toFloat()
				y -= widget.totalPaddingTop.toFloat()
				x += widget.scrollX.toFloat()
				y += widget.scrollY.toFloat()
				val layout = widget.layout
				val line = layout.getLineForVertical(y.toInt())
				val off = layout.getOffsetForHorizontal(line, x)
				val links = buffer.getSpans(off, off, URLSpan::class.java)
				links.getOrNull(0)?.let { link ->
					onLinkClicked(link.url)
				}
				return true
			}
			return super.onTouchEvent(widget, buffer, event)
		}
	}
}
