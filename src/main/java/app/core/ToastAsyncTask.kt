package app.core

import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows a toast message asynchronously.
 * @param resId The string resource id to show.
 * @param duration The duration of the toast.
 */
fun toastAsync(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    // Launches on the main thread, so this can be called from any thread and returns before the
    // toast shows.
    MainScope().launch {
        val text = getApplication().resources.getText(resId)
        ToastFactory.makeToast(duration, text).show()
    }
}
