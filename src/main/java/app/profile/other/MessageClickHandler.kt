/*
 * Handles the message button on a profile, and does nothing when dejavu is null. On one's own
 * profile it logs an edit_profile analytics event and opens profile editing. Otherwise it opens
 * the existing chat by id, or launches a coroutine that sends a message and starts a new chat.
 */
package app.profile.other

import android.view.View
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import app.analytics2.Analytics
import app.async.ExceptionHandlers
import app.core.viewLifecycleScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class MessageClickHandler(private val fragment: OtherProfileFragment) : (View) -> Unit {
    override operator fun invoke(it: View) = fragment.run {
        if (dejavu != null) {
            if (ownProfile) {
                Analytics.logProfileEvent(
                    requireContext(), "edit_profile", profile,
                    "edit_profile_source" to "from_profile_information_screenview",
                    "boost_type" to boostType
                )
                startActivity(
                    ProfileActivity.IntentBuilder.createIntent(activity!!)
                )
            } else {
                (activity as? OtherProfileActivity)?.extrasBundle?.let {
                    it.putString("Action", "Message User")
                }
                // The view is disabled to block repeat taps. It is re-enabled here only when a
                // chat already exists; for a new chat the view is passed on to sendMessageAndChat.
                it.isClickable = false
                // The id is boxed in an IntRef, so the same holder, not a copy of the number,
                // reaches sendMessageAndChat.
                val chatId = Ref.IntRef()
                chatId.element = dejavu!!.chat_id
                // A chat_id of 0 means no chat exists yet.
                if (chatId.element != 0) {
                    it.isClickable = true
                    ChatActivity.ChatStarter.startChat(activity!!, chatId.element)
                } else {
                    // The ids are read before the launch, so the coroutine uses the values from
                    // the time of the click.
                    val otherUserId = dejavu!!.user_id
                    val uri = dejavu!!.uri
                    viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                        sendMessageAndChat(otherUserId, chatId, it, uri)
                    }
                }
            }
        }
    }
}
