package app.core

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a toast message on the main thread.
 *
 * @param text The text to show.
 * @param duration The duration of the toast.
 * @return The toast instance.
 */
suspend fun toastSuspend(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast =
    withContext(Dispatchers.Main) {
        // Runs on the main thread and returns the toast so the caller can cancel it.
        val toast = ToastFactory.makeToast(duration, text)
        toast.show()
        toast
    }
