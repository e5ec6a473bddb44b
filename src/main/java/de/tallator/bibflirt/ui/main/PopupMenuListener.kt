/*
 * Builds a k0 from the activity and the header's menuButton, inflates R.menu.popup_notes into its
 * b and sets a NoteMenuItemClickListener for this listener.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import app.ui.main.notes.listeners.NoteMenuItemClickListener
import de.tallator.bibflirt.R
import m.b.q.k0

class PopupMenuListener(val holder: NotesAdapter.ViewHolderNote) : (View) -> Unit {
	override fun invoke(p1: View) {
		holder.apply {
			k0(adapter.activity, binding.header.menuButton).apply {
				a().inflate(R.menu.popup_notes, b)
				d = NoteMenuItemClickListener(this@PopupMenuListener)
				c()
			}
		}
	}
}
