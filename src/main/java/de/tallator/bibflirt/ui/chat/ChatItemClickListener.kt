package de.tallator.bibflirt.ui.chat

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatItems.ExpandableChatItem

/**
 * Sets some vars of [position]'s associated ChatItem
 */
class ChatItemClickListener(
    private val adapter: AdapterChat,
    private val position: Int
) : (View) -> Unit {

    override fun invoke(itemView: View) {
        // position is one ahead of the adapter index, so item position-1 is read.
        val chatObject = adapter.getItem(position-1)

        if (chatObject is ExpandableChatItem) {

            // Don't change anything if showDate is true (see ChatItems class) or the chatObject is no ExpandableChatItem
            if (chatObject.showDate) {
                return
            }

        } else {
            return
        }

        // Clicking the selected row again toggles its timestamp; clicking another row moves the
        // selection there.
        if ((chatObject === adapter.selectedItem)) {
            // Toggle visibility of selectedItem
            if (adapter.selectedVisibility == View.GONE) {
                chatObject.visibility2 = View.VISIBLE
                chatObject.selected = true
                adapter.selectedVisibility = View.VISIBLE
                adapter.selectedItem = chatObject
            } else {
                chatObject.visibility2 = View.GONE
                // selected stays true in both branches; only visibility2 and the adapter's
                // selection change.
                chatObject.selected = true
                adapter.selectedVisibility = View.GONE
                adapter.selectedItem = null
            }
        } else {
            // A different message got clicked, so hide timestamp of formerly clicked on item if there was one
            if (adapter.selectedItem != null) {
                adapter.selectedItem!!.visibility2 = View.GONE
                adapter.selectedItem!!.selected = true
            }
            chatObject.visibility2 = View.VISIBLE
            chatObject.selected = true
            adapter.selectedVisibility = View.VISIBLE
            adapter.selectedItem = chatObject
        }

        // The whole list is invalidated because two rows can change at once, the old selection and
        // the new one.
        adapter.notifyDataSetInvalidated()
    }
}
