/*
 * Looks up a string resource by id, then creates and shows a toast on the main dispatcher and
 * returns it.
 */
package app.util

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.ToastFactory

suspend fun toastSuspend(
    textId: Int,
    duration: Int
): Toast {
    return withContext(Dispatchers.Main) {
        val toast = ToastFactory.create(AppContext.get().resources.getText(textId), duration)
        toast.show()
        toast
    }
}
