/*
 * Runs one request for Dua authorization data and reports it through the view model's duaState:
 * LoadingState(false) while in flight, then SuccessState with the body, or LoadingState(true) with
 * a logged warning on an HTTP error or exception.
 */
package app.ralroro

import app.ralroro.state.RalroRoState
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.dialogs.models.DuaAuthorizationDataModel
import timber.log.Timber

internal class FetchDuaAuthorizationDataContinuation(private val viewModel: RalroRoViewModel) {
    suspend fun fetch() {
        try {
            viewModel.duaState.value = RalroRoState.LoadingState(false)
            val response = MyRetrofit.api.getDuaAuthorizationData()
            if (response.isSuccessful) {
                // Sets LoadingState(true) just before SuccessState; because StateFlow conflates,
                // collectors may skip this value.
                viewModel.duaState.value = RalroRoState.LoadingState(true)
                val data = response.body()!! as DuaAuthorizationDataModel
                viewModel.duaState.value = RalroRoState.SuccessState(data)
            } else {
                viewModel.duaState.value = RalroRoState.LoadingState(true)
                Timber.w(response.code().toString())
            }
        } catch (e: Exception) {
            viewModel.duaState.value = RalroRoState.LoadingState(true)
            Timber.w(e.localizedMessage ?: "getDuaAuthorizationData")
        }
    }
}
