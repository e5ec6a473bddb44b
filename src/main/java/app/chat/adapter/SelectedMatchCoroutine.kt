/*
 * Reports the match of the day as seen to the server and sets its seen flag on success.
 */
package app.chat.adapter

import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatsFragment

internal class SelectedMatchCoroutine(private val fragment: ChatsFragment)  {

    suspend fun run() {
        val api = MyRetrofit.apiService()
        val match = fragment.matchOfTheDay!!
        val response = api.markMatchOfTheDaySeen(match.user_id)
        // matchOfTheDay is read again after the request, and nothing is set if it is null by then.
        if (response.success) fragment.matchOfTheDay?.seen = true
    }
}
