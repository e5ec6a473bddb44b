package app.core

import android.app.Dialog
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import okhttp3.HttpUrl
import retrofit2.Response
import java.io.Reader

/*
 * The helpers of UtilsKt, BaseUrlProvider and ToastFactory in the other call forms their callers
 * use (extension or plain function, property or function); each hands on to the helper in this
 * package.
 */

/** Dismisses the dialog, logging instead of throwing when that fails. */
fun Dialog?.dismissSafely() = dismissSafely(this)

/** Hides the soft keyboard of the activity's focused view. */
fun hideKeyboard(activity: FragmentActivity?) = activity.hideKeyboard()

/** Whether the fragment is added to a live, not finishing activity. */
fun isActiveFragment(fragment: Fragment?): Boolean = fragment.isActiveFragment

/** Whether the fragment is added to a live, not finishing activity. */
@JvmName("isActiveFragmentExt")
fun Fragment?.isActiveFragment(): Boolean = this.isActiveFragment

/** The coroutine scope of the fragment's view (of the fragment while it has no view). */
fun getViewLifecycleScope(fragment: Fragment): LifecycleCoroutineScope = fragment.getViewLifecycleScope()

/** The coroutine scope of the fragment's view (of the fragment while it has no view). */
val Fragment.viewLifecycleScope: LifecycleCoroutineScope @JvmName("viewLifecycleScopeExt") get() = getViewLifecycleScope()

/** Finishes the activity's task (see [finishTask]). */
fun AppCompatActivity.finishTask() = finishTask(this)

/** A reader of the response's error body. */
fun <T> openReader(response: Response<T>): Reader = response.openReader()

/** The url, absolute or relative to the backend (see BaseUrlProvider.parseUrl); null when empty. */
fun parseUrl(potentialUrl: String?): HttpUrl? = BaseUrlProvider.parseUrl(potentialUrl)

/** The url, absolute or relative to the backend (see BaseUrlProvider.parseUrl); null when empty. */
@JvmName("parseUrlExt")
fun String?.parseUrl(): HttpUrl? = BaseUrlProvider.parseUrl(this)

/** A toast of the text on the application context (see [ToastFactory]); the caller shows it. */
fun makeToast(duration: Int, text: CharSequence?): Toast = ToastFactory.makeToast(duration, text)

/** Shows a toast of the text. */
fun showToast(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) = ToastFactory.makeToast(duration, text).show()

/** Shows a toast of the string resource. */
fun showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) =
    ToastFactory.makeToast(duration, AppContextHolder.internalCtx.resources.getText(resId)).show()

/** Shows a toast of this text. */
fun CharSequence.toast(duration: Int = Toast.LENGTH_SHORT) = showToast(this, duration)

/** Shows a toast of this string resource. */
fun @receiver:StringRes Int.toast(duration: Int = Toast.LENGTH_SHORT) = showToast(this, duration)
