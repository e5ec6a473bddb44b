package concurrency

import app.async.ExceptionHandlers
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Dispatchers of the stream screens. */
object AppDispatchers {
    /** Work off the main thread. */
    val background: CoroutineContext get() = Dispatchers.Default
}

/** Loading the stream's ads: off the main thread, failures logged. */
val AdLoadingContext: CoroutineContext get() = Dispatchers.IO + ExceptionHandlers.reportingHandler
