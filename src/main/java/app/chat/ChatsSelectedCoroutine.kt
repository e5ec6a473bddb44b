/*
 * Tells the server the match of the day was seen and sets the local seen flag only when the server
 * reports success.
 */
package app.chat

import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatsFragment

class ChatsSelectedCoroutine(private val fragment: ChatsFragment) {

    suspend operator fun invoke() {
        val resp: ModelSuccess = MyRetrofit.api.markMatchOfTheDaySeen(fragment.matchOfTheDay!!.user_id)
        if (resp.success) {
            // The null check skips the update if matchOfTheDay became null while the request was
            // suspended.
            fragment.matchOfTheDay?.seen = true
        }
    }
}
