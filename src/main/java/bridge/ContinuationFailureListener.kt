/*
 * Turns an a_2 onFailure call into resumeWithException on the held continuation, so the exception
 * is thrown where the caller suspended.
 */
package bridge

import jc.h_2
import w6.a_2
import kotlin.coroutines.resumeWithException

internal class ContinuationFailureListener(
    @JvmField val continuation: h_2<*>
) : a_2 {
    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}
