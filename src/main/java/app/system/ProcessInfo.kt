package app.system

import android.app.Application

/**
 * A wrapper for the [Application.getProcessName] API.
 */
object ProcessInfo {

    /**
     * Return the name of the current application process.
     *
     * @return Process name.
     */
    fun currentProcessName(): String {
        // Application.getProcessName exists only from API level 28, so callers must run there.
        return Application.getProcessName()
    }
}
