package app.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
lateinit var internalCtx: Context

/**
 * internalCtx must be assigned before this is called, or it throws
 * UninitializedPropertyAccessException.
 */
fun getSystemService2(s: String): Any? {
    val appContext = internalCtx
    return appContext.getSystemService(s)
}

/**
 * The application context and a few services taken from it, under the names the callers use
 * (get/getInstance/getAppContext/appContext...). Reads the application set in
 * app.core.AppContextHolder by ApplicationMain.
 */
object AppContext {
    @JvmStatic
    fun get(): android.app.Application = app.core.AppContextHolder.internalCtx

    @JvmStatic
    fun getInstance(): android.app.Application = get()

    @JvmStatic
    fun getAppContext(): android.app.Application = get()

    @JvmStatic
    fun appContext(): android.app.Application = get()

    @get:JvmName("appContextValue")
    val appContext: android.app.Application get() = get()

    @JvmStatic
    fun getContext(): Context = get()

    @JvmStatic
    fun getApplication(): android.app.Application = get()

    @JvmStatic
    fun getSystemService(name: String): Any? = get().getSystemService(name)

    @JvmStatic
    fun getService(name: String): Any? = get().getSystemService(name)

    inline fun <reified T> getSystemService2(name: String): T = getSystemService(name) as T

    /** A toast of the text on the application context; the caller shows it. */
    @JvmStatic
    fun makeToast(text: CharSequence?, duration: Int): android.widget.Toast =
        android.widget.Toast.makeText(get(), text ?: "", duration)

    /** Whether the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
