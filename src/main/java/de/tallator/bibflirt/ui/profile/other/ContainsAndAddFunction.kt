/*
 * Returns whether the encounter id was already listed, then appends it anyway, so duplicates
 * accumulate.
 */
package de.tallator.bibflirt.ui.profile.other

import de.tallator.bibflirt.models.hyperlocal.ModelEncounter

class ContainsAndAddFunction(private val list: ArrayList<String>) : (ModelEncounter) -> Boolean {
    override fun invoke(encounter: ModelEncounter): Boolean {
        val contains = list.contains(encounter.id)
        list.add(encounter.id)
        return contains
    }
}
