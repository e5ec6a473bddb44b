package coroutines.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Folds to 0 when no ThreadContextElement is present, to the element itself when exactly one is,
 * and to the count from two upward. A found element counts as 1, so a second one yields 2.
 */
private val countThreadElements = { oldValue: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        (oldValue as? Int ?: 1).let { if (it == 0) element else it + 1 }
    } else oldValue
}

/**
 * Keeps the first ThreadContextElement met in fold order and ignores later ones. It yields null if
 * there is none.
 */
private val findThreadElement =
    { lastElement: ThreadContextElement<*>?, element: CoroutineContext.Element ->
        lastElement ?: (element as? ThreadContextElement<*>)
    }

private val updateThreadState = { state: ThreadState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        val old = element.updateThreadContext(state.context)
        state.values[state.index] = old
        @Suppress("UNCHECKED_CAST")
        state.elements[state.index++] = element as ThreadContextElement<Any?>
    }
    state
}

// Restores the thread context from a state returned by updateThreadContext
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadState) {
        // Restores in reverse update order, so each element sees the thread state it replaced.
        for (i in oldState.elements.size - 1 downTo 0) {
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
    } else {
        // A single element's update returns its old value directly, so the element has to be found
        // again here.
        @Suppress("UNCHECKED_CAST")
        val lastElement = context.fold<ThreadContextElement<*>?>(null, findThreadElement) as ThreadContextElement<Any?>
        lastElement.restoreThreadContext(context, oldState)
    }
}

// Returns one of three possible states as follows:
//  * NO_THREAD_ELEMENTS if the context has no thread context elements
//  * a ThreadState holding the old values if more than one thread context element was found
//  * the old value of the element if only a single thread context element was found
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    @Suppress("NAME_SHADOWING") var oldState = oldState
    // A null state means the elements have not been counted yet for this context.
    if (oldState == null) {
        // either the element count or the only thread context element
        oldState = context.fold(0, countThreadElements)!!
    }

    return when {
        oldState === 0 -> {
            // no thread context elements
            NO_THREAD_ELEMENTS
        }
        oldState is Int -> {
            // The array sizes equal the count, so the fold fills exactly that many slots.
            val state = ThreadState(context, oldState)
            context.fold(state, updateThreadState)
        }
        else -> {
            // otherwise, it is the only thread context element
            val lastElement = oldState as ThreadContextElement<*>
            lastElement.updateThreadContext(context)
        }
    }
}
