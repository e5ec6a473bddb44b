/*
 * Makes the outcome of `call` available through the x6.a_2 interface, and each interface method
 * passes straight through to `future`. The init block registers a callback on `call` that copies
 * its result into `future`: a normal finish, a cancellation or a failure.
 */
package future

import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import jc.d1_2
import jc.h1_2

class RequestFuture<R>(
    @JvmField val call: d1_2,
    @JvmField val future: o2.c_2<R> = o2.c_2()
) : x6.a_2<R> {

    init {
        (call as h1_2).j(false, true) { completionCause: Throwable? ->
            if (completionCause == null) {
                // A null cause means the call finished normally; require throws
                // IllegalArgumentException unless `future` is already done by then.
                require(future.isDone)
            } else if (completionCause is CancellationException) {
                future.cancel(true)
            } else {
                // Unwraps one level, so an exception that wraps an IOException hands the
                // IOException to future.k; a cause with no inner cause is passed as is.
                future.k(completionCause.cause ?: completionCause)
            }
        }
    }

    override fun b(listener: Runnable, executor: Executor) =
        future.b(listener, executor)

    /**
     * Cancellation is read from the state type held in future.f, not by asking future.isCancelled.
     */
    override fun isCancelled() = future.f is o2.a_2.c_2

    override fun cancel(mayInterruptIfRunning: Boolean) =
        future.cancel(mayInterruptIfRunning)

    override fun get() = future.get()

    override fun get(timeout: Long, unit: TimeUnit?) = future.get(timeout, unit)

    override fun isDone() = future.isDone
}
