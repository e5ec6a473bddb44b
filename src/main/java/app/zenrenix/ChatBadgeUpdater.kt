package app.zenrenix

import de.tallator.bibflirt.ui.main.MainViewModel
import events.ChatsResult

private suspend fun doLatestBadgeStuff(viewModel: MainViewModel) {
    // badge on the chat tab: the new count, plus one if anything was updated
    val chatsResult = ChatsResult.fetch()
    // Example: 3 new chats and hasUpdated true show a badge of 4.
    val chatsNewSinceLastRestart = chatsResult.data.new + if (chatsResult.hasUpdated) 1 else 0
    // activity2 must be set when this runs, or the !! throws.
    viewModel.activity2!!.setTabBadge(2, chatsNewSinceLastRestart)
}
