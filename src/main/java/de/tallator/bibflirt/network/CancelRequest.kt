/*
 * Cancels the webservice's current request by closing its response stream, if any.
 */
package de.tallator.bibflirt.network

suspend fun BibflirtWebservice.cancelRequest() {
    responseStream?.close()
}
