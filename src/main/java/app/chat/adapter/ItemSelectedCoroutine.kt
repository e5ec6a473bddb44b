/*
 * Suspends on the activity's deleteChat call for ItemSelectedLauncher.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatActivity

internal class ItemSelectedCoroutine(private val activity: ChatActivity)  {

    suspend fun run() = activity.deleteChat()

}
