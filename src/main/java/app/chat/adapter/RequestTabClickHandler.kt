/*
 * Mirrors the chats tab handler: sets the adapter filter to 1 so only "request" chats show,
 * colours the request tab with onSurface and the chat tab with primary, then notifies the list.
 */
package app.chat.adapter

import android.view.View

import com.google.android.material.color.MaterialColors

import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatsFragment

internal class RequestTabClickHandler(private val fragment: ChatsFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.adapter!!.tab = 1
        fragment.binding.requestTab.setTextColor(MaterialColors.getColor(it, R.attr.colorOnSurface))
        fragment.binding.chatTab.setTextColor(MaterialColors.getColor(it, com.yalantis.ucrop.R.attr.colorPrimary))
        fragment.adapter!!.notifyDataSetChanged()
    }

}
