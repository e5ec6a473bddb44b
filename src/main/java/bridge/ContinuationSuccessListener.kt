/*
 * Forwards the onSuccess result to the held continuation through resume, so the suspended caller
 * gets that value back.
 */
package bridge

import jc.h_2
import w6.b_2
import kotlin.coroutines.resume

internal class ContinuationSuccessListener<ResultT>(
    @JvmField val continuation: h_2<ResultT>
) : b_2<ResultT> {
    override fun onSuccess(result: ResultT) {
        continuation.resume(result)
    }
}
