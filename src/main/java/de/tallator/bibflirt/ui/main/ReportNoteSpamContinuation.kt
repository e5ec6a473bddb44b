/*
 * Suspends on holder.reportNote() and returns whatever it yields.
 */
package de.tallator.bibflirt.ui.main

internal suspend fun reportNoteSpam(holder: ZenreNixAdapter.NoteViewHolder) = holder.reportNote()
