/*
 * Click handler for a conversation row that toggles an unlocked chat item open or closed. The open
 * item is tracked in the adapter's dateEntry, and its state is kept in pageSize as a View
 * visibility constant. Opening a new item closes the old one, and both rows are then refreshed.
 * Clicks on locked items or on non-chat items do nothing.
 */
package app.chat

import android.view.View

class ItemSelectClick(
    private val adapter: ConversationAdapter,
    private val position: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Adapter positions run one ahead of the item list, so position 3 reads item 2; the
        // refresh at the end uses the same offset.
        val item = adapter.getItem(position - 1)
        if (item is ChatListItems.ChatItem) {
            if (!item.isLocked) {
                // This is read before dateEntry is reassigned, so the previously open row can
                // still be redrawn; it is -1 when nothing is open.
                val currentDateEntryIndex = if (adapter.dateEntry != null)
                    adapter.items.indexOf(adapter.dateEntry!!)
                else
                    -1

                // Toggle the clicked item; any other expanded item gets collapsed
                if (adapter.dateEntry != null && adapter.dateEntry == item) {
                    if (adapter.pageSize == View.GONE) {
                        item.visibility = View.VISIBLE

                        item.animate = true

                        adapter.pageSize = View.VISIBLE

                        adapter.dateEntry = item
                    } else {
                        item.visibility = View.GONE

                        item.animate = true

                        adapter.pageSize = View.GONE

                        adapter.dateEntry = null
                    }
                } else {
                    if (adapter.dateEntry != null) {
                        adapter.dateEntry!!.visibility = View.GONE

                        adapter.dateEntry!!.animate = true
                    }

                    item.visibility = View.VISIBLE
                    item.animate = true

                    adapter.pageSize = View.VISIBLE
                    adapter.dateEntry = item
                }
                if (currentDateEntryIndex != -1)
                    adapter.notifyItemChanged(currentDateEntryIndex)

                adapter.notifyItemChanged(position - 1)
            }
        }
    }
}
