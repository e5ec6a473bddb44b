/*
 * Click handler that posts the pusher data on the default EventBus and opens ChatActivity for its
 * chat id, with chatseen set to false. It then removes the clicked view from the head layer's
 * parent. The activity found from the view's context starts the intent when there is one;
 * otherwise the plain context does.
 */
package app.ui.hyper

import android.content.Intent
import android.view.View
import app.core.findActivity
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.common.HeadLayer

class ChatPusherClick(val pusherData: ModelPusherData, val headLayer: HeadLayer) : (View) -> Unit {
    override fun invoke(view: View) {
        org.greenrobot.eventbus.EventBus.getDefault().post(pusherData)
        val intent = Intent(view.context, ChatActivity::class.java)
        intent.putExtra("chat_id", pusherData.chatId)
        intent.putExtra(
            "is_current_user",
            pusherData.isCurrentUser
        )
        intent.putExtra(
            "chatseen",
            false
        )

        val appContext = view.context
        appContext.findActivity().let {
            if (it != null) {
                it.startActivity(intent)
            } else {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext.startActivity(intent)
            }
        }
        headLayer.parentView.removeView(view)
    }
}
