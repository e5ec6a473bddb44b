/*
 * Do-nothing function object usable wherever an empty callback is expected.
 */
package de.tallator.bibflirt.ui.profile.other

object UnitSupplier : () -> Unit {
    override fun invoke() {}
}
