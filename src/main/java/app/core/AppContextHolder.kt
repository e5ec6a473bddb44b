/*
 * Holds the process-wide Application in one lateinit field and exposes it through Kotlin
 * properties and Java-style static accessors. Every getter reads internalCtx, so reading any of
 * them before appContext is assigned throws UninitializedPropertyAccessException.
 */
package app.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

object AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    lateinit var internalCtx: Application

    /** The application, set once by ApplicationMain.onCreate; also feeds app.util's context. */
    var appContext: Application
        get() = internalCtx
        set(value) {
            internalCtx = value
            app.util.internalCtx = value
        }

    /**
     * Renaming these getters keeps them from clashing on the JVM with the getApplication() and
     * getContext() functions below. Java callers see them as application(), context() and
     * instance().
     */
    @get:JvmName("application")
    val application: Application get() = internalCtx

    @get:JvmName("context")
    val context: Context get() = internalCtx

    @get:JvmName("instance")
    val instance: Application get() = internalCtx

    @JvmStatic
    fun getApplication(): Application = internalCtx

    @JvmStatic
    fun getContext(): Context = internalCtx

    @JvmStatic
    fun get(): Application = internalCtx
}

/** The application (see [AppContextHolder]). */
fun getApplication(): Application = AppContextHolder.internalCtx
