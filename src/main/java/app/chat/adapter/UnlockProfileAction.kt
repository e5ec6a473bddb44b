/*
 * Asks the server to reveal the identity in the fragment's chat. On success it marks the chat
 * revealed, tells the listener it is connected and shows a toast. A 403 response or an exception
 * tells the listener it is disconnected.
 */
package app.chat.adapter

import android.widget.Toast
import app.toast.createToast
import app.util.AppContext
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import okhttp3.internal.EMPTY_REQUEST
import timber.log.Timber

class UnlockProfileAction(val fragment: ChatFragment)  {

    suspend fun unlock() {
        try {
            // The request sends the chat id and an empty body.
            val response = MyRetrofit.getApiService().updateChatIdentity(fragment.getChatId(), EMPTY_REQUEST)

            if (response.isSuccessful) {
                fragment.getChat()?.identity_revealed = true

                with(fragment) {
                    if (chatAdapter != null) {
                        adapterListener!!.onConnected()
                    }
                }

                createToast(AppContext.getAppContext().resources.getText(R.string.fragment_conversation_profile_revealed), Toast.LENGTH_SHORT).show()
            } else {

                // If the fragment has no context, the !! throws, and the catch below logs it and
                // reports a disconnect.
                var error  = fragment.context?.resources?.getString(R.string.misc_nochat_found)!!

                // Only a 403 also disconnects and switches to the not-allowed message. Other
                // failures keep the no-chat message.
                if (response.code() == 403) {
                    fragment.adapterListener!!.onDisconnected()
                    error  = fragment.context?.resources?.getString(R.string.misc_identity_notallowed)!!
                }

                createToast(error, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Timber.d(e)

            fragment.adapterListener?.onDisconnected()
        }
    }
}
