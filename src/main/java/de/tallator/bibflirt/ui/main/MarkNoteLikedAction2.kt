package de.tallator.bibflirt.ui.main

import android.content.SharedPreferences

class MarkNoteLikedAction2(
    private val holder: NotesAdapter.ZenreNixHolder,
    private val preferences: SharedPreferences
) : Function0<kotlin.Unit> {
    /**
     * The animation starts before the flag is saved; apply() writes it in the background without
     * blocking.
     */
    override fun invoke() {
        holder.like();
        // Remembers that the user has already liked a note.
        preferences.edit().apply {
            this.putBoolean("already_liked_note", true);
        }.apply();
    }
}
