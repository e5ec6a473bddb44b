package app.profile.other

import android.view.View
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import kotlin.jvm.internal.Ref

/**
 * Message button for a person without a known chat: asks for the latest chat with them
 * (`GET api3/chats/latest/{userId}`). An existing chat opens (and its id is kept on the profile);
 * otherwise the first-message screen opens for the profile [uri]. The button works again after.
 */
internal suspend fun OtherProfileFragment.sendMessageAndChat(otherUserId: Int, chatId: Ref.IntRef, button: View, uri: String) {
    binding.progress.show()
    try {
        val response = MyRetrofit.api.getLatestChat(otherUserId)
        val found = response.body()?.chat_id ?: 0
        if (response.isSuccessful && found != 0) {
            chatId.element = found
            realm.executeTransaction { dejavu?.chat_id = found }
        }
    } finally {
        binding.progress.hide()
        button.isClickable = true
    }
    val activity = activity ?: return
    if (chatId.element != 0) {
        ChatActivity.ChatStarter.startChat(activity, chatId.element)
    } else {
        activity.startActivityForResult(DirectMessageActivity.IntentFactory.createIntent(activity, uri), 1337)
    }
}
