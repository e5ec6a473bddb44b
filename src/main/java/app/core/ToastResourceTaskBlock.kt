package app.core

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

/**
 * A withContext block that shows the string resource [id] as a toast ([duration] as Toast's) and
 * returns the toast.
 */
class ToastResourceTask(private val id: Int, private val duration: Int = Toast.LENGTH_SHORT) : suspend (CoroutineScope) -> Toast {
    override suspend fun invoke(scope: CoroutineScope): Toast = toastSuspend(id, duration)
}
