/*
 * Supplies a new, empty ArrayList on every call, typed as List<Nothing>.
 */
package de.tallator.bibflirt.ui.profile.other

internal object ListFactory : () -> List<Nothing> {
    override fun invoke() = ArrayList<Nothing>()
}
