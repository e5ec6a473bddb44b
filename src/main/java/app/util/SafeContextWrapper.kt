/*
 * Wraps a Context so that a BadTokenException from adding a window is logged instead of thrown, as
 * the log text notes for toasts. The wrapper supplies its own WindowManager and a LayoutInflater
 * bound to itself, each built on first request and kept. Its application context is wrapped the
 * same way, and all other services come from the base context.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import logging.Logger2

class SafeContextWrapper(context: Context) : ContextWrapper(context) {

    private val windowManager: Lazy<SafeWindowManager> = lazy(LazyThreadSafetyMode.NONE) {
        val wm = baseContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return@lazy SafeWindowManager(wm)
    }

    private val layoutInflater: Lazy<LayoutInflater> = lazy(LazyThreadSafetyMode.NONE) {
        val service = baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Cloning binds the inflater to this wrapper, so views it inflates report the wrapper as
        // their context.
        return@lazy service.cloneInContext(this)
    }

    override fun getSystemService(name: String): Any? {
        return when (name) {
            Context.LAYOUT_INFLATER_SERVICE -> layoutInflater.value
            Context.WINDOW_SERVICE -> windowManager.value
            else -> super.getSystemService(name)
        }
    }

    /**
     * Each call builds a new wrapper, so every caller gets its own lazily created services.
     */
    override fun getApplicationContext(): Context {
        val ctx = baseContext.applicationContext
        return SafeContextWrapper(ctx)
    }

    class SafeWindowManager(val delegate: WindowManager) : WindowManager {

        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            try {
                delegate.addView(view, params)
            } catch (e: WindowManager.BadTokenException) {
                Logger2.logException(e, "Couldn't add Toast to WindowManager")
            }
        }

        override fun getDefaultDisplay(): Display {
            return delegate.defaultDisplay
        }

        override fun removeView(view: View) {
            delegate.removeView(view)
        }

        override fun removeViewImmediate(view: View) {
            delegate.removeViewImmediate(view)
        }

        override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
            delegate.updateViewLayout(view, params)
        }


    }

}
