/*
 * Suspends on the activity's fetchNewMessages call and returns its result.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatActivity

internal class FetchNewMessagesContinuation(private val activity: ChatActivity)  {

    suspend fun run() = activity.fetchNewMessages()

}
