/*
 * Maps an HttpResponse to its url property and throws ClassCastException for any other input.
 */
package app.fetch

import http.HttpResponse
import request.FetchContext

class ResponseBodyMapper : Fetcher {
    override fun map(data: Any, options: FetchContext): Any? = (data as HttpResponse).url
}
