/*
 * Sends a like for the holder's note and reverts the local like when the server rejects it or the
 * call throws, clearing owner.isDeleting in every case.
 */
package app.zenrenix

import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.network.MyRetrofit
import app.util.LocationPermissions
import app.core.openReader
import okhttp3.RequestBody
import timber.log.Timber

class VoteUpContinuation constructor(private val holder: NotesAdapter.ViewHolderNote, private val owner: NotesAdapter) {

    suspend operator fun invoke() {
        try {
            val uri = holder.getNote().uri
            val response = MyRetrofit.api().likeItem(uri, RequestBody.EMPTY)
            if (!response.raw().isSuccessful) {
                // Retrofit leaves body() null for unsuccessful responses, so the error body is
                // parsed as a ModelResult; if that fails, an exception with the raw error text is
                // thrown and caught below.
                val result = response.body() ?: try {
                    LocationPermissions.instance.getGson().fromJson(response.openReader(), ModelResult::class.java)
                            ?: throw IllegalStateException("Required value was null.")
                } catch (e: Throwable) {
                    val message = try {
                        response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                    } catch (readError: Throwable) {
                        throw IllegalStateException("couldn't read error from response:$response", readError)
                    }
                    throw IllegalStateException(message, e)
                }

                h8.b_2.f(result.result, 0).show()
                holder.unlikeNote()
            }
        } catch (e: Exception) {
            // Network and parse errors end here, so the like is reverted without any message being
            // shown.
            Timber.e(e)
            holder.unlikeNote()
        } finally {
            owner.isDeleting = false
        }
    }
}
