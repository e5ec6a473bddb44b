/*
 * Each invocation posts a ComposeReconnectNavigator for the fragment and flag onto
 * MainHandlers.syncHandler, to run after 300 ms.
 */
package app.renmetra

import app.util.MainHandlers
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment

class DelayedAction(private val fragment: ComposeReconnectFragment, private val enabled: Boolean) : () -> Unit {

    override fun invoke() = Unit.also {
        MainHandlers.syncHandler.postDelayed(ComposeReconnectNavigator(fragment, enabled), 300L)
    }
}
