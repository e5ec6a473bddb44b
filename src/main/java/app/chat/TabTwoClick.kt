/*
 * Selects the second tab: it sets the chats adapter's requestFilter to 1, rebinds every row, and
 * colours the requests title with colorPrimary and the chats title with colorOnSurface.
 */
package app.chat

import android.view.View
import shared.attrColor
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatsFragment

class TabTwoClick(
    private val fragment: ChatsFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val adapter = fragment.chatsAdapter!!
        adapter.requestFilter = 1
        adapter.notifyDataSetChanged()
        fragment.binding.chatsTitle.setTextColor(view.attrColor(R.attr.colorOnSurface))
        fragment.binding.chatRequestsTitle.setTextColor(view.attrColor(R.attr.colorPrimary))
    }
}
