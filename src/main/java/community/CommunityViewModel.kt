package community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.async.ExceptionHandlers
import de.tallator.bibflirt.models.ModelCommunity
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.AppLog
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/*
 * Written for the build: the state of the community chooser bottom sheet (shared with its host
 * activity), which the first commit lacks under this name.
 */

/** Loads the communities the user can choose from and stores the chosen one on the server. */
class CommunityViewModel : ViewModel() {

    private val communitiesState = MutableStateFlow<List<ModelCommunity>>(emptyList())

    /** The communities to choose from (empty until loaded). */
    val communities: StateFlow<List<ModelCommunity>> = communitiesState

    private val dismissState = MutableStateFlow(false)

    /** Turns true once a community was stored: the sheet closes. */
    val dismissEvent: StateFlow<Boolean> = dismissState

    init {
        viewModelScope.launch(ExceptionHandlers.reportingHandler) {
            // A failed request leaves the list empty.
            MyRetrofit.api.getCommunities().body()?.let { communitiesState.value = it }
        }
    }

    /** Sends the community with [id] as the user's community. */
    fun storeChosenCommunityId(id: String) {
        viewModelScope.launch(ExceptionHandlers.reportingHandler) {
            val body = JSONObject().put("id", id).toString().toRequestBody()
            val response = MyRetrofit.api.patchCommunities(body)
            if (response.isSuccessful) {
                dismissState.value = true
            } else {
                AppLog.d(response.message())
            }
        }
    }
}
