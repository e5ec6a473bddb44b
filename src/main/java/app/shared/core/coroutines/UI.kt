package app.shared.core.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher of work that touches views: the main thread. */
val UI: CoroutineDispatcher get() = Dispatchers.Main
