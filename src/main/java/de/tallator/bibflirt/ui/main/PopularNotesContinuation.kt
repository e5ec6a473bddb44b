package de.tallator.bibflirt.ui.main

import android.content.SharedPreferences
import api.Subscription
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import app.event.CountEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Coroutine body of `NotesFragment.doPopularNotesStuff`.
 * Collects the ids of the popular notes, hands them to the fragment on the main thread,
 * posts how many notes are new and stores the notes as JSON.
 */
class PopularNotesContinuation(
    private val notes: ModelPopularNotes,
    private val f: NotesFragment
) {

    suspend fun run() {

        Timber.d("doPopularNotesStuff")
        val pref = Subscription.userPrefs
        val items = ArrayList<Int>()
        val notesItems = notes.items
        val oldNotesJson = pref.getString("popNotes", null)
        var numNew = 0
        Timber.d("likes json $oldNotesJson")
        // numNew is the full item count when nothing was stored before, otherwise the count of
        // items whose id the stored notes lack; ids are collected the same way in both branches.
        if (oldNotesJson === null) {
            numNew = notesItems.size
            for (i in lc.p.U(notesItems)) {
                items.add(i.id)
            }
        } else {
            val oldIds = NotesFragment.gson.fromJson(oldNotesJson, ModelPopularNotes::class.java).items.map { it.id }
            for (i in lc.p.U(notesItems)) {
                items.add(i.id)
                if (i.id !in oldIds) numNew++
                Timber.d("likes added ${i.uri}")
            }
        }
        Timber.d("likes added ${items.size}")
        // The fragment callback runs on the main thread before the count event is posted and the
        // notes are stored.
        withContext(Dispatchers.Main.immediate) {
            f.onPopularNotesLoaded(notes, items)
        }

        doPopularNotesStuff(numNew, pref)
    }

    private class SortIndexComparator : Comparator<ModelHyperItemBase> {
        /**
         * Negating both keys sorts by sort_index descending, e.g. 5, 3, 1.
         */
        override fun compare(o1: ModelHyperItemBase, o2: ModelHyperItemBase) = (-o1.sort_index).compareTo(-o2.sort_index)
    }


    private fun doPopularNotesStuff(numNew: Int, pref: SharedPreferences) {
        Timber.d("doPopularNotesStuff %s", numNew)
        ke.b_2.b().e(CountEvent(numNew))

        if (notes.items.size > 1) {
            // Sorts in place the same notes object already passed to onPopularNotesLoaded.
            notes.items.sortWith(SortIndexComparator())
        }

        val edit = pref.edit()

        // Written under the key read at the start, so the next run counts against these notes.
        edit.putString("popNotes", NotesFragment.gson.toJson(notes))

        edit.apply()

    }

}
