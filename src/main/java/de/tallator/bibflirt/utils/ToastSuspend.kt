/*
 * Creates a toast from possibly null text on the main dispatcher and returns it to the caller. The
 * toast is shown only when show is true, so a caller can build it now and show it later.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ToastSuspend(
    val context: Context, val text: CharSequence?,
    val duration: Int, val show: Boolean) {

    /**
     * Must be called on a suspended context
     */
    suspend fun toast(scope: CoroutineScope): Toast {
        // Toast creation needs the main thread, so Dispatchers.Main is added to the calling
        // scope's context.
        return withContext(scope.coroutineContext + Dispatchers.Main) {
            // Null text becomes an empty string, so makeText always gets a value.
            val text = text?:""

            Timber.d("toast:%s", text)

            val toast = Toast.makeText(context, text, duration)

            if (show) {
                toast.show()
            }

            toast
        }
    }

}
