/*
 * Consumes a purchase record through the hosting ChatActivity's background job. It throws if the
 * fragment has no activity or the job is null.
 */
package app.chat.adapter

import billing.PurchaseRecord
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment

internal class ConsumeAsyncCoroutine(private val fragment: ChatFragment,
                                     private val request: PurchaseRecord)  {

    suspend fun run() = (fragment.activity!! as ChatActivity).backgroundJob!!.consumeAsync(request)

}
