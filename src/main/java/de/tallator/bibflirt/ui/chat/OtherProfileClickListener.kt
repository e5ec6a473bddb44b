/*
 * On click, saves the adapter's chat and then opens the other profile screen for the item's count,
 * with the chat's id as an extra. Both steps require adapter.chat to be non-null.
 */
package de.tallator.bibflirt.ui.chat

import android.view.View
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity

class OtherProfileClickListener(
    private val adapter: AdapterChat,
    private val othersObject: ChatItems.ExtendedMessageItem)
    : (View) -> Unit {
    override fun invoke(itemView: View) {
        adapter.chat!!.save()

        itemView.context.startActivity(OtherProfileActivity.newIntent(itemView.context,
                othersObject.count, "Chat", "chat").putExtra("modelgetchat", adapter.chat!!.id))
    }
}
