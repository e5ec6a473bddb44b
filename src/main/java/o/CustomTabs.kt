package o

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.os.IBinder
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/*
 * AndroidX Custom Tabs under the minified names the callers use (written from the call sites):
 * c_2 binds the service, e_2 is the service connection (a(name, client) on connect), e_2.a the
 * connected client (b() = new session, c() = warm-up), f_2 the session.
 */

/** A Custom Tabs session (androidx.browser CustomTabsSession). */
typealias f_2 = CustomTabsSession

/** Binds the Custom Tabs service. */
object c_2 {
    /** Binds [packageName]'s Custom Tabs service to [connection] (CustomTabsClient.bindCustomTabsService). */
    @JvmStatic
    fun a(context: Context?, packageName: String, connection: e_2): Boolean =
        context != null && CustomTabsClient.bindCustomTabsService(context, packageName, connection)
}

/** A Custom Tabs service connection: [a] is called with the client once connected. */
abstract class e_2 : CustomTabsServiceConnection() {

    /** The connected Custom Tabs client. */
    class a(private val client: CustomTabsClient) {
        /** A new session (CustomTabsClient.newSession without callback), or null. */
        fun b(): CustomTabsSession? = client.newSession(null)

        /** Warms the browser up (CustomTabsClient.warmup). */
        fun c(): Boolean = client.warmup(0L)
    }

    abstract fun a(name: ComponentName, client: a)

    final override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) = a(name, a(client))
}

/** The client class under its binary name (o.e_2$a), as some callers spell it. */
typealias `e_2$a` = e_2.a

/** A session's identity as app.util.openCustomTab puts it in the intent: service, callback, id. */
class g_2(
    @JvmField val i: ComponentName,
    @JvmField val h: Binding,
    @JvmField val j: PendingIntent?
) {
    /** The session callback (its binder goes into the intent). */
    fun interface Binding {
        fun asBinder(): IBinder?
    }
}
