package core

import com.google.gson.Gson
import retrofit2.Response

// The Gson and error-body helpers that the note like's continuation (NoteVoteUpContinuation)
// names; they hand on to the stream helpers (helpers.GsonProvider, helpers.Responses).

/** The app's Gson. */
object GsonProvider {
    fun gson(): Gson = helpers.GsonProvider.get()
}

object ResponseUtils {
    /** The text of a failed response's error body ("" when there is none). */
    fun errorBodyString(response: Response<*>): String = helpers.Responses.readErrorBody(response)
}
