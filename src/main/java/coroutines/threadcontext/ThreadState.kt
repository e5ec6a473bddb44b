/*
 * Scratch state for several thread context elements: updateThreadState fills values and elements
 * in step at index, and restoreThreadContext walks them backwards.
 */
package coroutines.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ThreadState(
    @JvmField val context: CoroutineContext,
    size: Int
) {
    @JvmField
    val values: Array<Any?> = arrayOfNulls(size)
    @JvmField
    val elements: Array<ThreadContextElement<Any?>?> = arrayOfNulls<ThreadContextElement<*>>(size) as Array<ThreadContextElement<Any?>?>
    @JvmField
    var index = 0
}
