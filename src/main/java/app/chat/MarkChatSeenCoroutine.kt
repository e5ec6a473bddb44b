package app.chat

import app.callbacks4.MultiCallback
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment

internal suspend fun markChatAsSeen(fragment: ChatFragment, chatId: Int) {
    val chat = fragment.realm.b0(ModelChat::class.java)
        .h("chat", chatId)
        .k()
    if (chat != null) {
        // Only a chat found locally is updated; the server is told regardless.
        fragment.realm.R(MultiCallback(chat, 8))
    }
    MyRetrofit.api.postChatSeen(chatId, wd.i_2.b)
}
