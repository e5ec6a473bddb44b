/*
 * Votes the note up on its holder and saves the already_liked_note preference as true.
 */
package de.tallator.bibflirt.ui.main

import android.content.SharedPreferences

class MarkNoteLikedAction(private val holder: ZenreNixAdapter.NoteViewHolder, private val preferences: SharedPreferences) : () -> Unit {
    override fun invoke() {
        holder.voteUp()
        preferences.edit().apply {
            putBoolean("already_liked_note", true)
            apply()
        }
    }
}
