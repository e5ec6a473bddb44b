/*
 * Suspends on the fragment's performAction for the index given at construction.
 */
package app.chat.adapter

import de.tallator.bibflirt.ui.chat.ChatsFragment

internal class ActionDialogCoroutine(private val fragment: ChatsFragment, private val index: Int)  {

    suspend fun run() = fragment.performAction(index)

}
