/*
 * App Startup initializer with no dependencies that applies every AndroidLeakFixes entry to the
 * Application once. It fails its check when called off the main thread, and it returns itself as
 * the created component.
 */
package leakcanary

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.startup.Initializer
import java.util.EnumSet

class PlumberStartupInitializer : Initializer<PlumberStartupInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()

    override fun create(
        context: Context,
    ): PlumberStartupInitializer = apply {
        val app = context.applicationContext as Application

        val flags = EnumSet.allOf(AndroidLeakFixes::class.java) // Apply all fixes.
        check(Looper.getMainLooper().thread === Thread.currentThread()) {
            "Should be called from the main thread, not ${Thread.currentThread()}"
        }
        for (fix in flags) {
            // The applied flag skips fixes already run, so a repeated create never applies a fix
            // twice.
            if (!fix.applied) {
                fix.apply(app)
                fix.applied = true
            }
        }
    }
}
