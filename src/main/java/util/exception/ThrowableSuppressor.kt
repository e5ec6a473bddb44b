/*
 * Puts throwable suppression and sink creation in open methods so that subclasses can replace
 * either. The suppression method is looked up once, on the first suppress call.
 */
package util.exception

import sink.DefaultSink
import sink.Sink
import java.lang.reflect.Method

/**
 * Calls [Throwable.addSuppressed] through reflection, when the runtime provides it.
 */
open class ThrowableSuppressor {
    private object SuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // Matched by name and a single Throwable parameter; indexOfFirst gives -1 if absent,
            // which getOrNull maps to null.
            val addSuppressedMethodIdx = methods.indexOfFirst { it.name == "addSuppressed" &&
                    it.parameterTypes.singleOrNull() == Throwable::class.java }
            // Looked up, but the result is not used
            val throwableSuppressedExceptionsMethodIdx = methods.indexOfFirst { it.name == "getSuppressed" }
            addSuppressedMethod = methods.getOrNull(addSuppressedMethodIdx)
        }
    }

    open fun suppress(source: Throwable, target: Throwable) {
        // source receives target as suppressed.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(source, target)
    }

    open fun createSink(): Sink = DefaultSink()
}
