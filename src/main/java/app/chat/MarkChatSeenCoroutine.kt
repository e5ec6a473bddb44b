/*
 * Marks a chat as seen, first in the local Realm store and then on the server through an
 * empty-body request. The local update is skipped when no chat row matches, but the server call is
 * still made.
 */
package app.chat

import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import okhttp3.internal.EMPTY_REQUEST

internal suspend fun markChatAsSeen(fragment: ChatFragment, chatId: Int) {
    val chat = fragment.realm.where(ModelChat::class.java)
        .equalTo("chat", chatId)
        .findFirst()
    if (chat != null) {
        fragment.realm.executeTransaction { chat.last_message?.seen = true }
    }
    MyRetrofit.api.markChatRead(chatId, EMPTY_REQUEST)
}
