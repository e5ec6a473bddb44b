/*
 * Calls NoteViewHolder.deleteNote for the owner, then stores already_liked_note as true in the
 * given preferences through a background apply.
 */
package app.zenrenix

import android.content.SharedPreferences
import androidx.core.content.edit

internal class MarkNoteLikedAction2(
    private val owner: NoteAdapter.NoteViewHolder,
    private val preferences: SharedPreferences,
) : () -> Unit {
    override fun invoke() {
        NoteAdapter.NoteViewHolder.deleteNote(owner)
        preferences.edit {
            putBoolean("already_liked_note", true)
        }
    }
}
