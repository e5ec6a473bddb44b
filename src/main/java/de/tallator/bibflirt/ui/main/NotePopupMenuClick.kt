/*
 * Shows the notes popup menu anchored to the clicked view. Item clicks are routed to a
 * MultiCallback built from 3, the adapter and the holder.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.analytics.MultiCallback
import de.tallator.bibflirt.R

class NotePopupMenuClick(private val adapter: PopularAdapter, private val holder: PopularAdapter.ViewHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = adapter.fragment
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.popup_notes, popup.menu)

        popup.setOnMenuItemClickListener(MultiCallback(3, adapter, holder))
        // throws IllegalStateException when the popup has no anchor
        popup.show()
    }
}
