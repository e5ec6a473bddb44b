/*
 * Suspends on the given activity's deleteChat call and returns its result.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatActivity

internal class DeleteChatContinuation2(private val activity: ChatActivity)  {

    suspend fun run() = activity.deleteChat()

}
