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
