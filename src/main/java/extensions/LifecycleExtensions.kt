package extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] each time this owner is started and cancels it when it stops (the visitors screen
 * collects its view model's flows this way). Suspends until the owner is destroyed.
 */
suspend fun LifecycleOwner.repeatWhileStarted(block: suspend CoroutineScope.() -> Unit) =
    repeatOnLifecycle(Lifecycle.State.STARTED, block)
