package app.ralroro

import androidx.lifecycle.ViewModel

internal class RalroRoViewModel : ViewModel() {
    /**
     * Created with null; FetchDuaAuthorizationDataContinuation writes each RalroRoState here.
     */
    val duaState = d.a_2.a(null)
}
