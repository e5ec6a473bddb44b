/*
 * Holds one shared coroutine scope built from a dispatcher and an exception handler.
 */
package app.core

import app.async.ExceptionHandlers
import app.event.ImageLoaders
import kotlinx.coroutines.CoroutineScope

object AppScope {

    val scope = CoroutineScope(ImageLoaders.dispatcher() + ExceptionHandlers.ignoringHandler)

}
