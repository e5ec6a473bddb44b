package de.tallator.bibflirt.utils

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core.BaseUrlProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import logging.AppLog

// Helpers of the own-profile screen (ProfileFragment).

/** The full address of an image path from the backend (relative paths resolve against the base URL), or null for none. */
fun imageUrl(path: String?): String? = if (path.isNullOrEmpty()) null else BaseUrlProvider.parseUrl(path)?.toString()

/** The Parcelable extra [key] of [cls], read with the typed getter where the platform has it. */
fun <T : Parcelable> getParcelableExtraCompat(intent: Intent, key: String, cls: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(key, cls)
    else @Suppress("DEPRECATION") intent.getParcelableExtra(key)

/** Shows [dialog] unless the activity has already saved its state (a late show would throw). */
fun showDialog(activity: FragmentActivity, dialog: DialogFragment, manager: FragmentManager) {
    if (!activity.isFinishing && !manager.isStateSaved) {
        dialog.show(manager, dialog.javaClass.name)
    }
}

/** The text as a plain String, without spans. */
fun CharSequence.toPlainString(): String = toString()

/** The fragment's own coroutine scope, for work started from its UI. */
val Fragment.uiScope: LifecycleCoroutineScope get() = lifecycleScope

/** Runs [block] each time the fragment's view is started, cancelling it when the view stops. */
suspend fun Fragment.repeatWhileViewStarted(block: suspend CoroutineScope.() -> Unit) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)

/** Context for crash reports: custom keys go to Crashlytics when it is running. */
object CrashReporter {
    fun setCustomKey(key: String, value: String) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value)
        } catch (e: IllegalStateException) {
            AppLog.logger.d("crash key %s=%s (Crashlytics not running)", key, value)
        }
    }
}

/** The signed-in user's preference store, with the key of the medium they signed in with (analytics only). */
object UserDataStore {
    val MEDIUM_NAME = app.core.PreferencesStore.signInMedium

    fun getInstance() = app.core.PreferencesStore.forUser
}
