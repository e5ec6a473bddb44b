/*
 * On click, hands its stored value and key to the quick-reply adapter's presenter to send.
 */
package de.tallator.bibflirt.ui.chat

import android.view.View

class QuickReplyClickListener(
    private val adapter: QuickReplyAdapter,
    private val value: String?,
    private val key: String?
) : (View) -> Unit {

    override fun invoke(itemView: View) {
        adapter.presenter.sendQuickReply(value, key)
    }

}
