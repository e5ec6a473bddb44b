package app.core

import android.annotation.SuppressLint
import android.app.Application

object AppContextHolder {
    /**
     * Must be assigned before the first read, or the read throws.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var internalCtx: Application
}
