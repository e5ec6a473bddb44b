/*
 * Click handler that opens ChatActivity for the given pusher data and then removes the clicked
 * view from the layer. It first passes the data to nd.b_2.b().f. The clicked view must be a child
 * of layer.parentView.
 */
package app.ui

import android.content.Intent
import android.view.View
import app.util.findActivity
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.common.HeadLayer

class OpenChatOnClick(private val data: ModelPusherData, private val layer: HeadLayer) : (View) -> Unit {

    override fun invoke(view: View) {
        nd.b_2.b().f(data)

        val intent = Intent(view.context, ChatActivity::class.java)
        intent.putExtra("chat_id", data.chatId)
        intent.putExtra("is_current_user", data.isCurrentUser)
        intent.putExtra("chatseen", false)

        findActivity(view.context)?.apply {
            startActivity(intent)
        } ?: run {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(intent)
        }

        layer.parentView.removeView(view)
    }

}
