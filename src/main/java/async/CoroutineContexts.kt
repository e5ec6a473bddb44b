package async

import app.async.ExceptionHandlers
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Contexts of the chat list's loads (ChatsFragment): they update the adapter and views, so they run
 * on the main thread; failures are logged (IOExceptions dropped) instead of crashing the app.
 */
object CoroutineContexts {
    val chats: CoroutineContext = Dispatchers.Main + ExceptionHandlers.ignoringHandler
    val motd: CoroutineContext = Dispatchers.Main + ExceptionHandlers.ignoringHandler
}
