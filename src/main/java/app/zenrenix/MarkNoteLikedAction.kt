/*
 * Calls LikedNoteHolder.voteUp for the holder, then stores already_liked_note, which
 * VoteUpClickHandler checks to skip its first-like confirmation dialog.
 */
package app.zenrenix

import android.content.SharedPreferences
import androidx.core.content.edit

internal class MarkNoteLikedAction(
    private val holder: ZenreNixAdapter.LikedNoteHolder,
    private val preferences: SharedPreferences,
) : () -> Unit {
    override fun invoke() {
        ZenreNixAdapter.LikedNoteHolder.voteUp(holder)
        preferences.edit {
            putBoolean("already_liked_note", true)
        }
    }
}
