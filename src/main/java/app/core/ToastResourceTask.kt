package app.core

import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a toast message on the main thread.
 *
 * @param id The string resource id to show.
 * @param duration The duration of the toast.
 * @return The toast instance.
 */
suspend fun toastSuspend(@StringRes id: Int, duration: Int = Toast.LENGTH_SHORT): Toast =
    withContext(Dispatchers.Main) {
        // The resource is resolved on the main thread too; an unknown id throws from getText
        // before any toast is made.
        val text = getApplication().resources.getText(id)
        val toast = ToastFactory.makeToast(duration, text)
        toast.show()
        toast
    }
