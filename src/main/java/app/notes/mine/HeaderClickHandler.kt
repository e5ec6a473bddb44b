/*
 * Forwards a click on a note row to the adapter's listener, together with the bound item and the
 * header's map image view.
 */
package app.notes.mine

import android.view.View

class HeaderClickHandler(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

    override fun invoke(v: View) {
        holder.let {
            val binding = it.binding
            val ad = it.adapter
            val item = it.item
            val imageView = binding.header.mapIv
            ad.listener.onItemClicked(v, item, imageView)
        }
    }
}
