/*
 * Shared Android helpers for keyboard handling, navigation, activity lookup and finishing, app
 * rating, custom tabs, permissions and Retrofit or OkHttp bodies. The functions are independent of
 * each other. Several read the application from AppContextHolder.internalCtx, so it must be set
 * before they run. Many catch exceptions and log them through AppLog.holder instead of passing
 * them on.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.list.ItemList
import logging.AppLog
import app.util.newFragmentArgument
import app.util.resolveThemeColor
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.ActivityAppRaterDialog
import java.io.Reader
import java.util.Locale
import kotlinx.coroutines.tasks.await
import okhttp3.Request
import okio.Buffer
import retrofit2.Response

var flag: Boolean = false

private var View.keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener by newFragmentArgument()

/**
 * Wraps the callback in a KeyboardVisibilityListener for this view and keeps that instance on the
 * view. It then registers the same instance with the view's tree observer, so it runs on every
 * global layout pass.
 */
internal fun View.observeGlobalLayout(l: Boolean.() -> Unit) {
    keyboardVisibilityListener = KeyboardVisibilityListener(this, l)
    viewTreeObserver.addOnGlobalLayoutListener(keyboardVisibilityListener)
}

// Only applied on API 26 and 27.
fun View?.disableEditTextLayers() {
    if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) return
    try {
        // Recurses through the whole subtree. Only EditText leaves reach setLayerType, and every
        // other leaf returns early.
        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                getChildAt(i).disableEditTextLayers()
            }
        } else {
            val view: View = if (this is EditText) this else return
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    } catch (e: Exception) {
        // Failures are logged and swallowed, so the caller never sees an exception.
        AppLog.holder.error(null, e)
    }

}

// Title-cases the first character using the root locale.
val String?.capitalize: String
    get() {
        // A null receiver yields an empty string, and an empty string is returned unchanged.
        val value = this ?: return ""
        if (value.isEmpty()) return value
        return buildString {
            append(
                if (value[0].isLowerCase()) {
                    @Suppress("DEPRECATION")
                    val firstString =
                        value[0].toString().uppercase(Locale.ROOT)
                    // A multi-character uppercase form keeps its first character and lowercases
                    // the rest, for example "ßa" → "SS" → "Ss" + "a" = "Ssa". One specific
                    // character is exempt and keeps its full uppercase form.
                    if (firstString.length > 1) {
                        if (value[0] != '\u0149') {
                            firstString[0] + firstString.substring(1).lowercase(Locale.ROOT)
                        } else {
                            firstString
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        if (firstString == value[0].toString().uppercase(Locale.ROOT)) {
                            // A one-character result uses the original character's titlecase form,
                            // so 'ǆ' becomes 'ǅ' rather than 'Ǆ'.
                            value[0].titlecaseChar().toString()
                        } else {
                            firstString
                        }
                    }
                } else value[0].toString()
            )
            append(value.substring(1))
        }
    }

fun dismissSafely(dialog: Dialog?) {
    // A null dialog is ignored. Any Throwable from dismiss is logged rather than rethrown.
    try {
        dialog?.dismiss()
    } catch (e: Throwable) {
        AppLog.holder.error(null, e)
    }
}

// Returns null when the fragment is no longer the current navigation destination.
fun findNavControllerSafely(fragment: BaseFragment): NavController? {
    val navController = fragment.findNavController()
    val navControllerId = navController.currentDestination?.id
    // The view tag remembers the destination ID the fragment first saw. On the first call the tag
    // is empty, so the current ID is used, it matches, and it gets stored. If navigation later
    // moves from A to B, the stored A no longer matches B and null is returned. Without a view
    // there is no tag, so the lookup always matches and nothing is stored.
    val navDestinationId: Any? = fragment.view?.getTag(R.id.tagNavigationDestinationId) ?: navControllerId
    return if (navControllerId == navDestinationId) {
        fragment.view?.setTag(R.id.tagNavigationDestinationId, navDestinationId)
        navController
    } else {
        AppLog.holder.warn("May not navigate: current destination is not the current fragment.")
        null
    }
}

fun finishTask(activity: AppCompatActivity) {
    try {
        // On API 29 only, a task-root activity with an empty fragment back stack finishes after
        // its transition. All other cases call plain finish.
        if (Build.VERSION.SDK_INT == 29 && activity.isTaskRoot) {
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.finishAfterTransition()
                return
            }
        }

        activity.finish()
    } catch (ignored: IllegalStateException) {
        activity.finish()
    } catch (ignored: NullPointerException) {
        activity.finish()
    }
}

fun FragmentActivity.postToContentView() {
    if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) return
    try {
        findViewById<ViewGroup>(android.R.id.content).let {
            // Posting defers the EditText pass until after the current message, on the same API
            // 26–27 range as disableEditTextLayers.
            it.post { it.disableEditTextLayers() }
        }
    } catch (exception: Exception) {
        AppLog.holder.error(null, exception)
    }
}

fun Context?.findActivity(): Activity {
    var context: Context? = this
    // Unwraps the ContextWrapper chain until it reaches an Activity. A null or non-Activity
    // context falls back to ApplicationMain.currentActivity, which throws if that is null or if
    // the application is not an ApplicationMain.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return (AppContextHolder.internalCtx as ApplicationMain).currentActivity!!
}

fun <T> Response<T>.openReader(): Reader {
    return try {
        // Retrofit's errorBody is null for successful responses, so this throws there. It logs the
        // response, body and error body at verbose level, then rethrows.
        errorBody()!!.charStream()
    } catch (e: Exception) {
        AppLog.holder.verbose("%s, %s, %s", toString(), body(), errorBody())
        throw e
    }
}

val ItemList.indices: IntRange
    get() = items.indices

fun <T : Any?> List<T>.toArrayList(): ArrayList<T> {
    // An ArrayList is returned as the same instance, so changes to the result also change the
    // caller's list. Any other list is copied.
    if (this is ArrayList<T>) {
        return this
    }
    return ArrayList(this)
}

fun Fragment.getViewLifecycleOwnerSafely(): LifecycleOwner {
    return try {
        // viewLifecycleOwner throws when the fragment has no view. In that case the fragment
        // itself becomes the owner, so the scope lives for the fragment's lifecycle rather than
        // the view's.
        viewLifecycleOwner
    } catch (e: IllegalStateException) {
        AppLog.holder.error(null, e)
        this
    }
}

fun Fragment.getViewLifecycleScope(): LifecycleCoroutineScope {
    return getViewLifecycleOwnerSafely().lifecycleScope
}

fun FragmentActivity?.hideKeyboard() {
    // A focused view supplies the window token. If the activity is null or nothing has focus,
    // nothing happens.
    val view = this?.currentFocus ?: return
    (AppContextHolder.internalCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

val Fragment?.isActiveFragment: Boolean
    get() = this != null && activity != null && activity?.isFinishing == false && isAdded

// Falls back to the Play Store page when the in-app review flow fails.
suspend fun openAppRating(activity: FragmentActivity) {
    AppLog.holder.debug("openAppRating")

    if (activity is ActivityAppRaterDialog) {
        // Marks an app-rater dialog activity through shouldFinish before the review flow starts.
        activity.shouldFinish = true
    }

    try {
        val reviewManager = ReviewManagerFactory.create(activity)
        // requestReview suspends until the review info arrives, and await then waits for the
        // launch task. A failure in either step opens the Play Store instead, and an exception
        // thrown there reaches the caller.
        val reviewInfo = reviewManager.requestReview()
        reviewManager.launchReviewFlow(activity, reviewInfo).await()
    } catch (exception: Exception) {
        AppLog.holder.error(null, exception)
        openPlayStore(activity)
    }
}

fun Uri.openCustomTab(activity: FragmentActivity, customTabsSession: CustomTabsSession?) {
    // A null session is allowed and only logged, because the builder accepts null.
    if (customTabsSession == null) {
        AppLog.holder.info("customTabsSession is null. $this")
    }

    try {
        // -1 is the default for an unresolved colorPrimary. error() then throws
        // IllegalStateException, which the catch below logs along with launch failures, so no tab
        // opens.
        val themeColor =
            activity.resolveThemeColor(R.attr.colorPrimary, -1)
                .takeIf { it != -1 } ?: error("colorPrimary could not be loaded")

        CustomTabsIntent.Builder(customTabsSession)
            .setShowTitle(true)
            .setToolbarColor(themeColor)
            .build()
            .launchUrl(activity, this)
    } catch (e: Exception) {
        AppLog.holder.error(null, e)
    }
}

fun openPlayStore(activity: FragmentActivity) {
    try {
        // Tries the market scheme first. If no app handles it, the browser page for the same
        // package is opened.
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.app")
            )
        )
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")
            )
        )
    }
}

fun AppCompatActivity.requestNotificationPermission() {
    if (Build.VERSION.SDK_INT >= 33) {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // registerForActivityResult throws IllegalStateException once the activity is STARTED,
            // so this must run earlier in the activity's lifecycle. It only runs on API 33+ when
            // notifications are disabled, and the result is ignored.
            val launchNotificationPermissionRequest = registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { }

            launchNotificationPermissionRequest.launch("android.permission.POST_NOTIFICATIONS")
        }
    }
}

fun BottomNavigationView.selectNavItem(position: Int) {
    AppLog.holder.debug("selectItem $position")
    // Assumes the first child is the menu view. menuView[position] is its child view at that
    // index, so a position out of range throws IndexOutOfBoundsException.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    val itemData = menuView[position]
    // Setting selectedItemId selects the item the same way a tap would, rather than only
    // highlighting it.
    selectedItemId = itemData.id
}

fun EditText.showKeyboard() {
    // The view takes focus first so the input method attaches to this field.
    requestFocus()
    (AppContextHolder.internalCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, 1)
}

// Writes the body of a copy of this request into a buffer and returns it as UTF-8 text.
fun Request.renderRequestBody(): String {
    val copy = newBuilder().build()
    val buffer = Buffer()
    // A request without a body, such as a GET, fails here on the !!.
    copy.body!!.writeTo(buffer)
    return buffer.readUtf8()
}
