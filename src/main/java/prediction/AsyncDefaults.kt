package prediction

import app.async.ExceptionHandlers
import kotlin.coroutines.CoroutineContext

/** Coroutine settings of the city search: a failed search is reported and the list stays as it was. */
object AsyncDefaults {
    val context: CoroutineContext get() = ExceptionHandlers.reportingHandler
}
