package coroutines

import app.async.ExceptionHandlers
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Context of screen work that waits on the network (chat loading, note details): Retrofit's suspend
 * calls don't block, so it runs on the main thread, where the results are shown; failures are
 * logged instead of crashing the app.
 */
val backgroundContext: CoroutineContext = Dispatchers.Main + ExceptionHandlers.reportingHandler
