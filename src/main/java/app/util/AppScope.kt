package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import tracking.async.CoroutineHandlers

/** Application-wide scope backed by a supervisor job and the shared coroutine exception handler. */
val AppScope = CoroutineScope(
    SupervisorJob() + CoroutineHandlers.exceptionHandler,
)
