package app.util

import android.app.PendingIntent
import android.content.ComponentName
import android.os.IBinder

/** A Custom Tabs session's identity as openCustomTab puts it in the intent: service, callback, id. */
class CustomTabSessionIdentity(
    @JvmField val componentName: ComponentName,
    @JvmField val callback: SessionCallback,
    @JvmField val id: PendingIntent?
) {
    /** The session callback (its binder goes into the intent). */
    fun interface SessionCallback {
        fun asBinder(): IBinder?
    }
}
