/*
 * Sealed result wrapper: success carries data, error carries a nullable message, and loading
 * carries neither.
 */
package de.tallator.bibflirt.utils

import androidx.annotation.Keep

@Keep
sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null
) {
    class SuccessResource<T>(data: T) : Resource<T>(data)
    class ErrorResource<T>(message: String?) : Resource<T>(message = message)
    class LoadingResource<T>() : Resource<T>()
}
