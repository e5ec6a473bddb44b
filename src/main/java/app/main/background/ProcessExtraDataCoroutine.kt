/*
 * Turns a launch intent into values sent on the view model's channels. An app_open extra of "1"
 * first sends a home-screen intent to addAdChannel, and routing continues after that. A VIEW
 * intent with data is routed by the text of that data. Otherwise home_clicked or the starting_tab
 * extra picks the number sent to streamChannel.
 */
package app.main.background

import android.content.Intent

import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.main.MainViewModel

import app.core.AppContextHolder
import timber.log.Timber

suspend fun processExtraData(intent: Intent, viewModel: MainViewModel) {
    if (intent.getStringExtra("app_open") == "1") {
        Timber.d("MainActivity: app_open true")
        val i = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
        viewModel.addAdChannel.send(i)
    } else {
        Timber.d("HyperLocalActivity: app_open false")
    }

    val action = intent.action
    val dataStr = intent.dataString


    if (action == Intent.ACTION_VIEW && dataStr != null) {
        when {
            // "stream" is tested first, so data containing both "stream" and "chats" sends 0; data
            // containing neither is ignored.
            dataStr.contains("stream", ignoreCase = false) -> {
                viewModel.streamChannel.send(0)
            }
            dataStr.contains("chats", ignoreCase = false) -> {
                // Measured from the first "chats", so any text before it does not affect the id.
                val index = dataStr.indexOf("chats")
                val sub = dataStr.substring(index)
                // Seven characters or fewer counts as no chat id; "chats/42" has 8, so
                // substring(6) gives "42". Only the leading digits are read; an id without
                // them opens the chats tab.
                if (sub.length <= 7) {
                    viewModel.streamChannel.send(2)
                } else {
                    val in1 = Intent(AppContextHolder.application, ChatActivity::class.java)
                    val str = sub.substring(6)
                    val chatId = str.takeWhile { it.isDigit() }.toIntOrNull()
                    if (chatId == null) {
                        viewModel.streamChannel.send(2)
                    } else {
                        in1.putExtra("chat_id", chatId)
                        in1.putExtra("chatseen", true)
                        viewModel.addAdChannel.send(in1)
                    }
                }
            }
            else -> {}
        }
    } else if (intent.getStringExtra("home_clicked") == "1") {
        viewModel.streamChannel.send(0)
    } else {
        // starting_tab defaults to 0; a starting_tab_data of "likedyou" also sends 1 to
        // loadChannel.
        viewModel.streamChannel.send(intent.getIntExtra("starting_tab", 0))
        if (intent.getStringExtra("starting_tab_data") == "likedyou") {
            viewModel.loadChannel.send(1)
        }
    }
}
