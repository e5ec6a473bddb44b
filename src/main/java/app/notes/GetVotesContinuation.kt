/*
 * Delegates to MyNotesFragment.getVotes for the held fragment, passing null.
 */
package app.notes

import de.tallator.bibflirt.ui.notes.my.MyNotesFragment

class GetVotesContinuation(private val outer: MyNotesFragment) {

    suspend fun getVotes() {
        MyNotesFragment.getVotes(outer, null)
    }

}
