package de.tallator.bibflirt

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until [condition] holds: the app's network calls run on background
 * dispatchers and post back to the main thread.
 */
fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Waits for [from] to start an activity, and returns that intent. */
fun waitForStarted(from: Activity, timeoutMs: Long = 15_000): Intent {
    var intent: Intent? = null
    waitUntil("an activity started from ${from.javaClass.simpleName}", timeoutMs) {
        intent = shadowOf(from).nextStartedActivity
        intent != null
    }
    return intent!!
}

/**
 * The device as the tests model it: no browser offers Custom Tabs (Robolectric would otherwise
 * connect every bound service with a null component).
 */
fun deviceWithoutCustomTabs() {
    shadowOf(ApplicationProvider.getApplicationContext<Application>())
        .declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
}

/** Starts the app from its launcher intent, as the home screen does. */
fun launchApp(): Activity {
    deviceWithoutCustomTabs()
    val context = ApplicationProvider.getApplicationContext<Application>()
    return launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
}

/** Starts the activity that [intent] names, as the system would, and returns it resumed. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T {
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** A second on the main looper's clock, so that the screens' one-second click gates reopen before the next test. */
fun reopenClickGates() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
