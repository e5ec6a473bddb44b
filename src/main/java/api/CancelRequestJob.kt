/*
 * Closes the client's current stream from a MainScope coroutine on the Unconfined dispatcher,
 * cutting off a read in progress.
 */
package api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CancelRequestJob(private val webservice: ApiClient) : CoroutineScope by MainScope() {

    fun cancelRequest() {
        launch(Dispatchers.Unconfined) {
            webservice.stream?.close()
        }
    }

}
