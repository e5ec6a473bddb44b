/*
 * Shows a toast from any coroutine by switching to the main dispatcher first.
 */
package app.util

import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toastAsync(
    @StringRes id: Int,
    duration: Int,
) = withContext(Dispatchers.Main) {
    toast(id, duration)
}
