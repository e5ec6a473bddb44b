package app.chat.adapter

import app.util.DateFormatter
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.chat.ModelChatMessage
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import `j$`.time.Instant
import logging.Logger
import textformat.displayNameOf

internal class PusherDataCoroutine(private val data: ModelPusherData,
                                   private val fragment: ChatFragment,
                                   private val activity: ChatActivity)  {

  suspend fun run() {
    if (data.isHint) {
      // reveal message
      if (data.text == "chat_partner_profilbild") {
        // reveal message received
        fragment.chat!!.identity_revealed = true

        val adapter = fragment.chatAdapter!!
        val formatArgs = arrayOf(displayNameOf(adapter.partnerName))
        val message = adapter.activity.resources.getString(
          R.string.fragment_conversation_reveal_message,
          *formatArgs
        )
        Logger.debug("debug_pusher 3 %s", message)
        val now = Instant.now()
        val dateTimeString = DateFormatter.formatDateTimeParts(now)
        val dateItem = ChatItems.DateItem(dateTimeString)
        adapter.addItem(dateItem, false)
        val hintItem = ChatItems.HintItem(null, -1, message)
        adapter.items.appendMessage(hintItem)
        adapter.notifyDataSetChanged()
        fragment.revealListener!!.onUserProfileRevealed()
        fragment.realm.P {
          fragment.updateProfilePictures()
        }
      }
    } else {
      if (!data.isCurrentUser && data.chatId == fragment.chatId) {
        // receive message
        activity.setMessagesReceived(activity.getMessagesReceived() + 1)
        fragment.chatAdapter!!.addMessage(data.text, data.sentDateTime, data.sender, data.profilePicturePath)
        activity.setUserStatus("online")
        val message = ModelChatMessage()
        message.time = data.sent
        message.text = data.text
        message.seen = true
        message.author = data.sender
        message.authorPic = data.profilePicturePath
        message.id = data.messageId
        fragment.appendChatMessage(message)
        fragment.markChatAsSeen(fragment.chatId)
      }
    }
    if (!data.can_reply) fragment.realm.P { fragment.notesMenu(data) }
  }
}
