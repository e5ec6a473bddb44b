/*
 * When invoked, schedules a new ComposeReconnectDelayedRunnable for the fragment and progress flag
 * on the main handler 300 ms later.
 */
package ui.compose.callbacks

import app.core.MainHandlers
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment

class ComposeReconnectDelayedAction(private val fragment: ComposeReconnectFragment, private val showProgress: Boolean) :
    () -> Unit {
    override fun invoke() {
        MainHandlers.mainHandler.postDelayed(ComposeReconnectDelayedRunnable(fragment, showProgress), 300L)
    }
}
