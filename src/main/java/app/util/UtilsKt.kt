/*
 * Holds small helpers for fragments, activities, views, navigation, network calls and launching
 * outside screens such as in-app review, the Play Store and Custom Tabs. Most helpers are
 * independent, but observeGlobalLayout and removeLayoutListener share one stored layout listener,
 * so removal only works after observation and only detaches the last listener registered. Many
 * helpers catch and log exceptions through Timber instead of letting them reach the caller.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.ActivityAppRaterDialog
import delegates.WeakReferenceDelegate as ReferenceDelegate
import okhttp3.Request
import okio.Buffer
import retrofit2.Response
import java.io.Reader
import java.util.Locale
import timber.log.Timber

/**
 * Each call replaces the stored listener, so removeLayoutListener can only detach the listener
 * from the latest call.
 */
fun observeGlobalLayout(view: View, listener: (Boolean)->Unit) {
    onGlobalLayoutListener = app.core.KeyboardVisibilityListener(view, listener)
    view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
}
/**
 * Holds the shared listener reference behind the property below, which both observeGlobalLayout
 * and removeLayoutListener read.
 */
private val layoutListenerRef = ReferenceDelegate<ViewTreeObserver.OnGlobalLayoutListener>()
private var onGlobalLayoutListener by layoutListenerRef

/**
 * Uppercases only the first character, and only if it is lowercase: null gives "", "hello" gives
 * "Hello", and "Hello" stays as it is.
 */
fun String?.capitalize(locale: Locale = Locale.ROOT): String {
    return this?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() } ?: ""
}

/**
 * A null receiver does nothing, and any Throwable from dismiss is logged and not rethrown.
 */
fun Dialog?.dismissSafely() {
    try {
        this?.dismiss()
    } catch (e: Throwable) {
        Timber.e(e)
    }
}

/**
 * On the first call, the view is tagged with the current destination ID. Later calls return null
 * when the destination has changed: for example, tag 5 with current destination 7 gives null. With
 * no view, the current ID is compared with itself and the controller is returned.
 * findNavController throws if the fragment is not inside a navigation host.
 */
fun Fragment.getNavController(): NavController? {
    val controller = findNavController()
    val currentScreenId = controller.currentDestination?.id
    val viewTreeScreenId = view?.getTag(R.id.tagNavigationDestinationId) ?: currentScreenId

    if (currentScreenId == viewTreeScreenId) {
        view?.setTag(R.id.tagNavigationDestinationId, viewTreeScreenId)
    } else {
        Timber.d("May not navigate: current destination is not the current fragment.")
        return null
    }
    return controller
}

/**
 * Runs only on API 26 and 27. It walks the whole hierarchy and switches only EditText leaves to
 * software layers. ViewGroups are left unchanged, and exceptions are logged.
 */
fun View.disableLayerTypeRecursive() {
    if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
        return
    }

    try {
        if (this is ViewGroup) {
            kotlin.run {
                val childCount = childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        getChildAt(i).disableLayerTypeRecursive()
                    }
                }
            }
        } else {
            (this as? EditText)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Uses the same API 26–27 gate. The walk is posted to the content view's queue, so it runs later
 * on the UI thread instead of inside this call. Lookup or posting failures are logged.
 */
fun FragmentActivity.postLayoutFix() {
    if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
        return
    }

    try {
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        contentView.post {
            contentView.disableLayerTypeRecursive()
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Unwraps ContextWrapper layers until an Activity is found. If none is found, it falls back to the
 * application's current activity and throws if that is null.
 */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return (AppContext.getApplication() as ApplicationMain).currentActivity!!
}

/**
 * Reads errorBody, not body, so it is meant for unsuccessful responses. If errorBody is null, a
 * NullPointerException is logged with the response details and rethrown.
 */
inline fun <T> Response<T>.openReader(): Reader {
    return try {
        errorBody()!!.charStream()
    } catch (e: Exception) {
        Timber.w("%s, %s, %s", this.toString(), body(), errorBody())
        throw e
    }
}

/**
 * Returns an [IntRange] of the valid indices for this collection.
 */
val com.google.gson.JsonArray.indices: IntRange
    get() = 0 until size()

/**
 * viewLifecycleOwner throws IllegalStateException while the fragment has no view. In that case the
 * fragment itself, which is always a LifecycleOwner, is returned.
 */
inline fun Fragment.viewLifecycleOwnerOrSelf() = try {
    viewLifecycleOwner
} catch (e: IllegalStateException) {
    Timber.e(e)
    this as LifecycleOwner
}
/**
 * Returns a coroutine scope tied to the view lifecycle when one exists, or else to the fragment.
 */
inline fun Fragment.lifecycleOf() = viewLifecycleOwnerOrSelf().lifecycleScope

/**
 * Does nothing for a null activity or when no view has focus. Otherwise it hides the keyboard
 * using the focused view's window token.
 */
fun FragmentActivity?.hideKeyboard() {
    this?.currentFocus?.let {
        (AppContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * True only for a non-null fragment that is added and whose activity exists and is not finishing.
 */
fun Fragment?.isFragmentActive() = this?.let { activity != null && !activity!!.isFinishing && isAdded } ?: false

/**
 * True only on API 29 (Q) when this activity is the task root and its fragment back stack is
 * empty.
 */
fun FragmentActivity.isSingleFragmentTaskRoot() = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isTaskRoot && supportFragmentManager.backStackEntryCount == 0

var enabled = false

/**
 * Marks ActivityAppRaterDialog for finishing before the review starts. Both review calls suspend,
 * and any exception from them falls back to openPlayStore.
 */
suspend fun FragmentActivity.openAppRating() {
    Timber.d("openAppRating")
    if (this is ActivityAppRaterDialog) this.shouldFinish = true
    try {
        val reviewManager = ReviewManagerFactory.create(applicationContext ?: this)
        val reviewInfo = reviewManager.requestReview()
        reviewManager.launchReview(this, reviewInfo)
    } catch (e: Exception) {
        Timber.e(e)
        openPlayStore()
    }
}

/**
 * Builds a Custom Tabs intent by hand. Without a session, the intent carries no target package, so
 * any handler of ACTION_VIEW may open it. Every failure is logged, and no tab is opened in that
 * case.
 */
fun Uri.openCustomTab(activity: Activity, customTabsSession: CustomTabSessionIdentity?) {
    if (customTabsSession == null)
        Timber.i("customTabsSession is null. $this")

    try {
        val intent = Intent(Intent.ACTION_VIEW)
        if (customTabsSession != null) {
            intent.setPackage(customTabsSession.componentName.packageName)
            intent.putExtras(
                Bundle().apply {
                    putBinder("android.support.customtabs.extra.SESSION", customTabsSession.callback.asBinder())
                    customTabsSession.id.let {
                        if (it != null)
                            putParcelable("android.support.customtabs.extra.SESSION_ID", it)
                    }
                }
            )
        }
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
        // A -1 result means colorPrimary could not be resolved. The thrown exception is caught
        // below, so no tab is opened.
        val color = com.google.android.material.color.MaterialColors.getColor(activity, com.yalantis.ucrop.R.attr.colorPrimary, -1).let {
            if (it == -1) throw IllegalStateException("colorPrimary could not be loaded")
            // Forces full opacity: 0x00123456 becomes 0xFF123456.
            it or 0xff000000.toInt()
        }
        intent.putExtras(
            Bundle().apply {
                putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color)
            }
        )
        // Adds the session key with a null binder when no session exists, so the intent always
        // carries the Custom Tabs session extra.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION"))
            intent.putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", null) })
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.putExtras(Bundle())
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        intent.data = this
        androidx.core.content.ContextCompat.startActivity(activity, intent, null)
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * Tries the market URI first and falls back to the web URL only when no app handles it. A failure
 * of the second attempt is not caught.
 */
fun FragmentActivity.openPlayStore() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=com.example.app".toUri()))
    } catch (anfe: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, "http://play.google.com/store/apps/details?id=com.example.app".toUri()))
    }
}

/**
 * Detaches the listener stored by observeGlobalLayout. A null view or observer does nothing, and
 * exceptions are silently ignored.
 */
fun View?.removeLayoutListener() {
  try {this?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)} catch (e: Exception) {}
}

/**
 * Expects the first child to be a BottomNavigationMenuView. An index with no child makes
 * getChildAt return null and throws.
 */
fun BottomNavigationView.selectItem(itemIndex: Int) {
    Timber.d("selectItem $itemIndex")
        selectedItemId = (this.getChildAt(0) as BottomNavigationMenuView).getChildAt(itemIndex).id

}

fun ViewGroup.MarginLayoutParams.setHorizontalMargins(margin: Int) {
    marginStart = margin
    marginEnd = margin
}

// Writes the body of a copy of this request into a buffer and returns it as UTF-8 text.
inline fun Request.requestToString(): String {
    val buffer = Buffer()
    // Throws if the request has no body, as is the case for a GET request.
    newBuilder().build().body!!.writeTo(buffer)
    return buffer.readUtf8()
}

/**
 * Returns the same instance when it is already an ArrayList, so changes to the result affect the
 * original. Otherwise it returns a copy.
 */
inline fun <T> List<T>.toArrayList(): ArrayList<T> {
    if (this is ArrayList<T>)
        return this
    return ArrayList(this)
}
