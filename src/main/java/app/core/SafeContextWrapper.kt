/*
 * Wraps a context so that window manager and layout inflater lookups return instances built
 * lazily, once per wrapper. The window manager passes every call to the base one, but addView logs
 * a BadTokenException instead of throwing it. The inflater is cloned onto this wrapper, so
 * inflated views carry it as their context. getApplicationContext wraps the base application
 * context in a new wrapper on each call, so code that reaches for it still gets the guarded window
 * manager.
 */
package app.core

import android.content.Context
import android.content.ContextWrapper
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import logging.AppLog

/**
 * Context whose WindowManager logs a WindowManager.BadTokenException thrown while adding a view
 * (such as a toast) instead of letting it crash the app.
 */
class SafeContextWrapper(context: Context) : ContextWrapper(context) {

    private val layoutInflaterLazy = lazy(SafeLayoutInflaterInitializer())
    private val windowManagerLazy = lazy(SafeWindowManagerInitializer())

    override fun getApplicationContext(): Context {
        return SafeContextWrapper(baseContext.applicationContext)
    }

    override fun getSystemService(name: String): Any? {
        return when (name) {
            Context.WINDOW_SERVICE -> windowManagerLazy.value
            Context.LAYOUT_INFLATER_SERVICE -> layoutInflaterLazy.value
            else -> super.getSystemService(name)
        }
    }

    class SafeWindowManager internal constructor(private val delegate: WindowManager) : WindowManager {

        override fun getDefaultDisplay(): Display {
            return delegate.defaultDisplay
        }

        // Hidden platform members that android-all declares abstract; handed on to the delegate.
        override fun requestAppKeyboardShortcuts(receiver: WindowManager.KeyboardShortcutsReceiver?, deviceId: Int) =
            delegate.requestAppKeyboardShortcuts(receiver, deviceId)

        override fun getCurrentImeTouchRegion(): android.graphics.Region? = delegate.currentImeTouchRegion

        override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams) {
            delegate.updateViewLayout(view, params)
        }

        override fun removeViewImmediate(view: View?) {
            delegate.removeViewImmediate(view)
        }

        override fun removeView(view: View?) {
            delegate.removeView(view)
        }

        override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
            try {
                delegate.addView(view, params)
            } catch (e: WindowManager.BadTokenException) {
                AppLog.e("Couldn't add Toast to WindowManager", e)
            }
        }
    }

    private inner class SafeWindowManagerInitializer : Function0<SafeWindowManager> {
        override fun invoke(): SafeWindowManager {
            // Asks baseContext rather than this, so the lookup does not come back through the
            // overridden getSystemService and recurse.
            val windowManager = baseContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return SafeWindowManager(windowManager)
        }
    }

    private inner class SafeLayoutInflaterInitializer : Function0<LayoutInflater> {
        override fun invoke(): LayoutInflater {
            // cloneInContext binds the inflater to this wrapper, so views it inflates resolve
            // services, including the window manager, through the wrapper.
            return (baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).cloneInContext(this@SafeContextWrapper)
        }
    }
}
