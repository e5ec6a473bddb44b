/*
 * Creates and shows a toast for the given text on the main dispatcher and returns the shown Toast.
 */
package app.util

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.ToastFactory

suspend fun toastSuspend(text: CharSequence, duration: Int): Toast {
    return withContext(Dispatchers.Main) {
        val toast = ToastFactory.create(text, duration)
        toast.show()
        toast
    }
}
