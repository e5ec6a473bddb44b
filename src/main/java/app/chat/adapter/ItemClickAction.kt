/*
 * Handles a click on a ChatMessageAdapter row by reading the item at position - 1, so a click at
 * position 5 acts on item 4. Only DateItem entries whose visible flag is false react. Clicking the
 * item held in lastDateItem toggles it open or closed, while clicking another item opens it and
 * closes the previous one. Each changed item gets gap 0 when opened or View.GONE when closed, and
 * pending is set, before the adapter is invalidated.
 */
package app.chat.adapter

import android.view.View

internal class ItemClickAction(private val adapter: ChatMessageAdapter, private val position: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        val item = adapter.getItem(position - 1)
        if (item is ChatItems.DateItem) {
            if (!item.visible && adapter.lastDateItem != null && adapter.lastDateItem === item) {
                // toggle the item that is already selected
                if (adapter.hiddenVisibility == View.GONE) {
                    item.gap = 0
                    item.pending = true
                    adapter.hiddenVisibility = View.VISIBLE
                    adapter.lastDateItem = item
                } else {
                    item.gap = View.GONE
                    item.pending = true
                    adapter.hiddenVisibility = View.GONE
                    adapter.lastDateItem = null
                }
                adapter.notifyDataSetInvalidated()
            } else if (!item.visible) {
                if (adapter.lastDateItem != null) {
                    // reset the old item (close it)
                    adapter.lastDateItem!!.gap = View.GONE
                    adapter.lastDateItem!!.pending = true
                }
                item.gap = 0
                item.pending = true
                adapter.hiddenVisibility = View.VISIBLE
                adapter.lastDateItem = item
                adapter.notifyDataSetInvalidated()
            }
        }
    }

}
