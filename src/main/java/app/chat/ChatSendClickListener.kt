/*
 * Handles a tap on the chat send button by checking, in order, whether the message may go out.
 * With no network it shows a toast and stops. Direct-message limit states may hand the send to the
 * fragment's sendMessage. A paid chat without a subscription opens a boost dialog instead.
 * Otherwise the trimmed text is sent in the view's lifecycle scope, while the message is added to
 * the list at once and the list scrolls to it.
 */
package app.chat

import android.view.View
import app.core.showToast
import app.core.PriceFormatter
import app.core.getViewLifecycleScope
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import api.Subscription
import java.time.Instant
import kotlinx.coroutines.launch

class ChatSendClickListener(private val fragment: ChatFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        if (!PriceFormatter.instance.isNetworkConnected()) {
            showToast(R.string.misc_error_connectivity_none)
            return
        }

        // These limit states hand the send to sendMessage and skip the paid-chat check and local
        // echo below, unless sendMessage finds the limit gone (the partner has answered).
        if ((fragment.directMsgLimitState == "HAS_REACHED_LIMIT") || (fragment.directMsgLimitState == "CAN_BE_BOOSTED_FOR_DM")) {
            fragment.sendMessage()
            if (fragment.directMsgLimitState != "CAN_SEND_DM") return
        } else if (fragment.directMsgLimitState == "CHECKING_LIMIT") {
            val hasOldBenefits = fragment.profile.hasOldSubscriptionBenefitsAvailable
            // A null benefits flag counts as false. Only a false result from BoostStatus.evaluate
            // sends the message through sendMessage; otherwise the checking state falls through to
            // the normal path.
            if (!BoostStatus.evaluate(hasOldBenefits == true)) {
                fragment.sendMessage()
                if (fragment.directMsgLimitState != "CAN_SEND_DM") return
            }
        }

        // paid chats require a subscription
        if ("paid" == fragment.chat?.type && !Subscription.isSubscribed()) {
            // Inside apply, this is the builder, so the positive callback receives the builder
            // along with the fragment; the built dialog is kept on the fragment.
            fragment.boostDialog = GeneralDialogFragment.Builder(fragment.activity!!).apply {
                text = fragment.context!!.resources.getString(
                    R.string.paid_chat_text2,
                    fragment.chat!!.user!!.name
                )
                iconColorFilterRes = R.color.white
                imageUrl = fragment.chat!!.user!!.picture
                withBigPositiveText = true
                positiveTextRes = R.string.activity_boost_action
                negativeTextRes = R.string.hyperlocal_dejavu_no_reveal
                cancelable = true
                onPositiveCallback = OpenPaymentActivityLambda(fragment, this)
            }.build()

            // The dialog is tagged with ChatFragment's class name, and the tap ends here with the
            // typed text still in the field.
            fragment.boostDialog!!.show(fragment.parentFragmentManager, ChatFragment::class.java.name)
            return
        }

        val message = fragment.binding.editText.editableText.toString().trim()
        // The field is cleared even when the trimmed text is empty, so an entry of only spaces is
        // discarded and nothing is sent.
        fragment.binding.editText.text!!.clear()
        if (message.isNotEmpty()) {
            val activity = fragment.activity as ChatActivity?
            activity!!.setMessagesSent(activity.getMessagesSent() + 1)

            val postData = ModelDirectMsgPost(message)
            val chatId = fragment.chatId
            // launch returns at once, so the message below is added to the list before the request
            // completes and whatever its outcome.
            fragment.getViewLifecycleScope().launch {
                sendChatMessage(chatId, postData, null, fragment)
            }

            fragment.chatAdapter!!.addMessage(message, Instant.now(), Subscription.getUserId())
            val layoutManager = fragment.binding.recyclerView
            // Scrolls to the last index; for example, position 9 once the new message makes ten
            // items.
            layoutManager.scrollToPosition(fragment.chatAdapter!!.getItemCount() - 1)
        }

    }
}
