/*
 * Builds toasts against the application context, turning null text into an empty string and
 * logging each text at debug level; callers must show the toast themselves.
 */
package app.core

import android.annotation.SuppressLint
import android.os.Build
import android.widget.Toast
import logging.AppLog

object ToastFactory {
    @JvmStatic
    @Suppress("DEPRECATION")
    @SuppressLint("ShowToast")
    fun makeToast(duration: Int, text: CharSequence?): Toast {
        val charSequence = text ?: ""
        AppLog.logger.debug("toast:%s", charSequence)

        // On Android 7.1 (API 25) the toast is created with a SafeContextWrapper around the application
        val context =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) SafeContextWrapper(
                getApplication()
            )
            else getApplication()

        return Toast.makeText(context, charSequence, duration)
    }
}
