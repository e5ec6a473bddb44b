/*
 * Returns a new, empty mutable string list on every call.
 */
package de.tallator.bibflirt.ui.profile.other

object ListSupplier : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> = arrayListOf()
}
