/*
 * Calls deleteDejavu for userId and logs a warning when the HTTP status is unsuccessful or the
 * returned success flag is false.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.network.MyRetrofit
import timber.log.Timber

suspend fun blockUser(userId: Int) {
    val response = MyRetrofit.instance.api().deleteDejavu(userId)
    val (success, error) = response.getOrThrow()

    if (!response.raw().isSuccessful || !success) {
        Timber.w("Couldn't delete user %s: %s %s", userId, response.toString(), error)
    }
}
