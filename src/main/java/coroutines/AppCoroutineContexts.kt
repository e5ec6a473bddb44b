package coroutines

import app.async.ExceptionHandlers
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Coroutine contexts of the main screen: the main thread, or one whose failures are logged. */
object AppCoroutineContexts {
    val main: CoroutineContext get() = Dispatchers.Main
    val handler: CoroutineContext get() = ExceptionHandlers.reportingHandler
}
