/*
 * Selects the first tab: it sets the chats adapter's requestFilter to 0, rebinds every row, and
 * colours the chats title with colorPrimary and the requests title with colorOnSurface.
 */
package app.chat

import android.view.View
import shared.attrColor
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatsFragment

class TabOneClick(
    private val fragment: ChatsFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val adapter = fragment.chatsAdapter!!
        adapter.requestFilter = 0
        adapter.notifyDataSetChanged()
        fragment.binding.chatRequestsTitle.setTextColor(view.attrColor(R.attr.colorOnSurface))
        fragment.binding.chatsTitle.setTextColor(view.attrColor(R.attr.colorPrimary))
    }
}
