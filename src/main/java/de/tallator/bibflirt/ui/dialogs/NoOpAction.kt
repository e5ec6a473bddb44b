/*
 * Completion callback that does nothing, for calls whose success is ignored.
 */
package de.tallator.bibflirt.ui.dialogs

import io.reactivex.functions.Action

internal object NoOpAction : Action {

    @Throws(Exception::class)
    override fun run() {
    }
}
