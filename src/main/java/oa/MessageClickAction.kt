/*
 * Handles the message button on another user's profile. With no loaded user it does nothing; on
 * the own profile it opens ProfileActivity. Otherwise a known chat id opens ChatActivity at once.
 * An id of zero starts a coroutine that fetches the id, passes it with the fragment to realm.P,
 * and then opens the chat or, failing that, DirectMessageActivity.
 */
package oa

import android.view.View
import app.util.lifecycleOf
import com.facebook.login.j_2
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import tracking.async.c_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

class MessageClickAction(private val fragment: OtherProfileFragment) : (View) -> Unit {
	override fun invoke(messageButton: View) {
		
		if(fragment.user == null){
			return
		}
		
		if(fragment.isOwnProfile) {
			fragment.startActivity(ProfileActivity.createIntent(fragment.activity!!))
		}else {
			(fragment.activity as? OtherProfileActivity)?.trackingBundle?.putString("Action", "Message User")
			// The button stays disabled until a chat opens or the lookup ends, so repeated taps
			// can't start a second fetch; both branches below re-enable it.
			messageButton.isClickable = false
			
			// An IntRef lets the coroutine and the object handed to realm.P share and update one
			// id value.
			val chatId = Ref.IntRef()
			chatId.element = fragment.user!!.chat_id
			
			if (chatId.element != 0) {
				messageButton.isClickable = true
				ChatActivity.launch(fragment.activity!!, chatId.element)
			} else {
				val userId = fragment.user!!.user_id
				val uri = fragment.user!!.uri
				
				fragment.lifecycleOf.launch(c_2.b) {
					fragment.binding.progressBar.show()
					
					val response = try {
						MyRetrofit.apiService.fetchChatId(userId)
					} catch (e: CancellationException) {
						throw e
					} catch (e: Exception) {
						null
					}
					val body = response?.b
					if (response != null && response.a.t && body != null) {
						chatId.element = body.chat_id
						
						fragment.realm.P(j_2(fragment, chatId, 6))
					}
					
					fragment.binding.progressBar.hide()
					messageButton.isClickable = true
					
					// For example, a fetched id of 42 opens chat 42, while a failed fetch leaves 0
					// and opens DirectMessageActivity for the user's uri with request code 1337.
					if (chatId.element != 0) {
						ChatActivity.launch(fragment.activity!!, chatId.element)
					} else {
						val profileIntent = DirectMessageActivity.newIntent(fragment.activity!!, uri)
						fragment.activity!!.startActivityForResult(profileIntent, 1337)
					}
				}
			}
		}
	}
}
