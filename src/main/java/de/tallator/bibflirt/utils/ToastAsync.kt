/*
 * Builds a toast from a string resource and logs its text. It shows the toast only when show is
 * true and does not return it.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import android.widget.Toast
import timber.log.Timber

class ToastAsync(
    val context: Context,
    val resId: Int,
    val duration: Int, val show: Boolean) {

    fun toast() {
        Timber.d("toast:%s", context.getString(resId))

        val toast = Toast.makeText(context, resId, duration)

        if (show) toast.show()
    }

}
