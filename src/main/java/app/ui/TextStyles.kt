package app.ui

import android.graphics.Typeface
import android.widget.TextView

/** Text style of chat list rows (ChatListAdapter): unread chats bold, read chats normal. */
object TextStyles {

    fun applyReadStyle(view: TextView) {
        view.setTypeface(Typeface.create(view.typeface, Typeface.NORMAL), Typeface.NORMAL)
    }

    fun applyUnreadStyle(view: TextView) {
        view.setTypeface(view.typeface, Typeface.BOLD)
    }
}
