package app.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity

/**
 * Activity chores the screens share, under one name; each hands on to the helpers of this
 * package (UtilsKt, PriceFormatter).
 */
object ActivityHelper {
    /** Dismisses the dialog; failures are logged. */
    @JvmStatic fun dismissDialog(dialog: Dialog?) = dismissSafely(dialog)

    /** Opens the app's store page. */
    @JvmStatic fun openAppInStore(activity: FragmentActivity) = openPlayStore(activity)

    /** Hides the soft keyboard. */
    @JvmStatic fun hideKeyboard(activity: FragmentActivity?) = activity.hideKeyboard()

    /** Screen set-up after the content view is set (works around EditText layer bugs on API 26/27). */
    @JvmStatic fun setup(activity: FragmentActivity) = activity.postToContentView()
    @JvmStatic fun init(activity: FragmentActivity) = setup(activity)

    /** Whether leaving should finish after the transition (API 29 task root without back stack). */
    @JvmStatic fun shouldFinishAfterTransition(activity: FragmentActivity): Boolean =
        Build.VERSION.SDK_INT == 29 && activity.isTaskRoot && activity.supportFragmentManager.backStackEntryCount == 0
    @JvmStatic fun usesTransition(activity: FragmentActivity): Boolean = shouldFinishAfterTransition(activity)

    /** Opens the main screen on its menu tab. */
    @JvmStatic fun openMainScreen(activity: Activity) = activity.startActivity(PriceFormatter.instance.getIntentForRedirect("menu"))

    /** Leaves a screen that can't go on after an error (the caller has told the user). */
    @JvmStatic fun handleError(activity: Activity) = activity.finish()

    /** The string with its first letter in title case. */
    @JvmStatic fun capitalize(text: String?): String = text.capitalize

    /** The activity behind the context (else the current one). */
    @JvmStatic fun findActivity(context: Context?): Activity = context.findActivity()
}
