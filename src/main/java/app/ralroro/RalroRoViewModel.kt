package app.ralroro

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralroro.state.RalroRoState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class RalroRoViewModel : ViewModel() {
    /**
     * Starts enabled (nothing fetched yet); FetchDuaAuthorizationDataContinuation writes each
     * RalroRoState here.
     */
    val duaState = MutableStateFlow<RalroRoState>(RalroRoState.LoadingState(true))

    /** Fetches the Dua authorization data; the result arrives in [duaState]. */
    fun authorizeDua() {
        viewModelScope.launch { FetchDuaAuthorizationDataContinuation(this@RalroRoViewModel).fetch() }
    }
}
