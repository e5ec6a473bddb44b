/*
 * A parameterless callback that does nothing when invoked.
 */
package de.tallator.bibflirt.ui.profile.other

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
