/*
 * Closes a service's current responseStream, if any, from outside the request.
 */
package app.api

class CancelRequestContinuation(private val service: BaseWebservice) {

    fun cancelRequest() {
        service.responseStream?.close()
    }
}
