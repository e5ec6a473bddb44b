package de.tallator.bibflirt.ui.profile.other

import de.tallator.bibflirt.models.hyperlocal.ModelEncounter

// Tells whether the encounter's id was already seen, recording it either way.
internal class EncounterIdFilter(private val ids: MutableList<String>) : (ModelEncounter) -> Boolean {

    /**
     * Duplicates are still appended, so the list keeps growing on repeated ids.
     */
    override fun invoke(it: ModelEncounter): Boolean {
        val contained = ids.contains(it.id)
        ids.add(it.id)

        return contained
    }
}
