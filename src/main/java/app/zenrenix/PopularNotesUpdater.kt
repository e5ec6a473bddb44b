/*
 * Counts how many freshly fetched popular notes were absent from the set saved on the previous
 * run, and posts that number in a BadgePopularEvent. It then saves the current notes as the new
 * baseline. The id list is passed to updateLikes on the main thread before the badge event is
 * posted. Afterwards the notes are sorted by descending sort_index and serialized to the popNotes
 * preference.
 */
package app.zenrenix

import bus.BIBUS
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import de.tallator.bibflirt.ui.main.NotesFragment
import events.BadgePopularEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import pusher.AppConfig

private suspend fun doPopularNotesStuff(notes: ModelPopularNotes, fragment: NotesFragment) {
    Logger.tree.info("doPopularNotesStuff")

    val prefs = AppConfig.preferences()
    val existingLikesJson = prefs.getString("popNotes", null)
    var likesCount = 0
    val likesIds = ArrayList<Int>()
    Logger.tree.info("likes json $existingLikesJson")
    // With no stored notes, every item counts toward the badge; otherwise the items that the
    // stored notes lack.
    if (existingLikesJson == null) {
        likesCount = notes.items.size
        notes.items.asSequence().forEach { likesIds.add((it as ModelHyperItemBase).id) }
    } else {
        // Only ids are compared, so a note that stays popular is not counted again; for example,
        // stored ids 1 and 2 against fetched ids 2 and 3 give a count of 1.
        val oldIds = NotesFragment.gson.fromJson(existingLikesJson, ModelPopularNotes::class.java).items.map { it.id }
        notes.items.asSequence().forEach {
            val id = (it as ModelHyperItemBase).id
            likesIds.add(id)
            if (id !in oldIds) likesCount++
            Logger.tree.info("likes added ${it.uri}")
        }
    }
    Logger.tree.info("likes added ${likesIds.size}")

    withContext(Dispatchers.Main.immediate) {
        updateLikes(likesIds, fragment, notes)
    }

    Logger.tree.info("doPopularNotesStuff %s", likesCount)
    BIBUS.getDefault().post(BadgePopularEvent(likesCount))

    // sort popular posts
    if (notes.items.size > 1)
        notes.items.sortWith(SortIndexComparator())

    val editor = prefs.edit()
    // Storing the notes makes the next run count against them.
    editor.putString("popNotes", NotesFragment.gson.toJson(notes))
    editor.apply()
}
