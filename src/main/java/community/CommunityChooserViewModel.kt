/*
 * Loads the community list once, when the view model is created, and exposes it as a state flow.
 * putCommunity sends the chosen community's id as a JSON body through patchCommunities and sets
 * the saved flow to true when the call succeeds. Network calls run on the IO dispatcher, and flow
 * values are set after switching to Main.
 */
package community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.tallator.bibflirt.models.ModelCommunity
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class CommunityChooserViewModel : ViewModel() {

    private val _communities = MutableStateFlow<List<ModelCommunity>>(emptyList())
    val communities = _communities.asStateFlow()

    private val _saved = MutableStateFlow(false)
    val saved = _saved.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val response = MyRetrofit.api.getCommunities()
            // A null body, as Retrofit returns for an unsuccessful response, leaves the list empty
            // and quietly ends the coroutine.
            val communities = response.body() ?: return@launch
            withContext(Dispatchers.Main) {
                _communities.value = communities
            }
        }
    }

    fun putCommunity(community: ModelCommunity) {
        viewModelScope.launch(Dispatchers.IO) {
            val body = JSONObject()
                .put("id", community.id)

            val response = MyRetrofit.api.patchCommunities(
                body.toString().toRequestBody()
            )
            // Saved only ever moves from false to true; a failed call just logs the response
            // message and leaves it unchanged.
            if (response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    _saved.value = true
                }
            } else {
                AppLog.d(response.message())
            }
        }
    }

}
