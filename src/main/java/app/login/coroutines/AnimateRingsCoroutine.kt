/*
 * Waits 300 ms, then keeps running the activity's ring animation until the activity is confirmed
 * or this coroutine stops.
 */
package app.login.coroutines

import de.tallator.bibflirt.ui.login.AddPictureActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend inline fun CoroutineScope.animateRingsCoroutine(activity: AddPictureActivity) {
    // wait a few ms
    delay(300)

    // A context without a Job counts as active, because null != false is true.
    while (!activity.confirmed && coroutineContext[Job]?.isActive != false) {
        activity.animationAsync()
    }
}
