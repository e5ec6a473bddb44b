package wd

import okhttp3.RequestBody
import okhttp3.internal.EMPTY_REQUEST

/** OkHttp's internal utilities under the minified name wd.i_2 (written from the callers): b is the empty request body. */
object i_2 {
    @JvmField
    val b: RequestBody = EMPTY_REQUEST
}
