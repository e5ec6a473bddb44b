/*
 * Handles the chat's send button, running its checks in order. With no network it shows a toast. A
 * direct-message state other than CAN_SEND_DM opens the boost dialog. A paid chat without a
 * subscription opens a dialog whose negative action launches the billing screen. Only after all
 * these checks is the typed text sent.
 */
package app.chat.adapter

import android.view.View
import android.widget.Toast
import app.dialog.GeneralDialogFragment
import app.scheduling.PartnerNameProvider
import app.util.AppContext2
import app.util.ToastHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import java.time.Instant
import pusher.AppConfig

class SendClickHandler(private val fragment: ChatFragment) : (View) -> Unit {

    override fun invoke(view: View) {

        //Show warning toast when there is no network connection
        if (!AppContext2.isNetworkConnected) {
            ToastHelper.show(R.string.misc_error_connectivity_none, Toast.LENGTH_SHORT)
            return
        }

        if (fragment.directMsgLimitState != "CAN_SEND_DM")
            return fragment.showBoostDialog()
        else if (fragment.chat?.type == "paid" && !AppConfig.isSubscribed)
            // The dialog shows the partner's name and picture. It is stored as currentDialog and
            // shown with ChatFragment's class name as its tag.
            return fragment.activity!!.let {
                GeneralDialogFragment.Builder(it).apply {
                    text =
                        fragment.context!!.resources.getString(
                            R.string.paid_chat_text2,
                            PartnerNameProvider.getUserName(fragment.chat)
                        )
                    iconColorFilterRes = R.color.white
                    imageUrl = fragment.chat!!.user!!.picture
                    withBigPositiveText = true
                    positiveTextRes = R.string.activity_boost_action
                    negativeTextRes = R.string.hyperlocal_dejavu_no_reveal
                    cancelable = true

                    setNegativeAction(LaunchIabAction(fragment, builder = this))
                }.build().let {
                    fragment.currentDialog = it
                    it.show(fragment.parentFragmentManager, ChatFragment::class.java.name)
                }
            }
        else { //Send this message

            var text: String = fragment.binding.messageInput.editableText.toString().trim()
            // The input is cleared even when the trimmed text is empty, so whitespace-only input
            // is discarded without sending.
            fragment.binding.messageInput.text!!.clear()

            if (text.isNotEmpty()) {
                (fragment.activity!! as ChatActivity).messagesSent++
                val p = ModelDirectMsgPost(text)
                // The message is passed to sendChatMessage and also added to the adapter with the
                // current time and AppConfig.userId.
                fragment.sendChatMessage(fragment.chatId, p, null)
                fragment.chatAdapter!!.addMessage(text, Instant.now(), AppConfig.userId, "")
            }
        }
    }
}
