/*
 * Confirms a first like: votes the note up, then stores a flag so later likes skip the prompt.
 */
package notedetails

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class MarkAlreadyLiked(
  private val fragment: NoteDetailsFragment,
  private val preferences: android.content.SharedPreferences
) : () -> Unit {
  override fun invoke() {
    NoteDetailsFragment.voteUp(fragment)
    preferences
      .edit()
      .run {
        putBoolean("already_liked_note", true)
        // apply writes the flag asynchronously.
        apply()
      }
  }
}
