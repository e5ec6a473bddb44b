package yc

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Library helpers under the minified name yc.c0_2 (written from the callers), each handing on
 * to the library that does the work: system services, lifecycle scope and coroutine launch.
 */
object c0_2 {
    /** The coroutine scope of [owner]'s lifecycle. */
    @JvmStatic
    fun x(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope

    /**
     * CoroutineScope.launch as compiled with defaults: bit 1 of [defaults] means the default
     * context, bit 2 the default start.
     */
    @JvmStatic
    fun I(
        scope: CoroutineScope,
        context: CoroutineContext,
        start: Int,
        block: suspend CoroutineScope.() -> Unit,
        defaults: Int
    ): Job = scope.launch(
        if (defaults and 1 != 0) EmptyCoroutineContext else context,
        if (defaults and 2 != 0) CoroutineStart.DEFAULT else CoroutineStart.values()[start],
        block
    )
}
