package helpers

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.core.AppUtils
import app.core.ToastFactory
import com.google.gson.Gson
import retrofit2.Response

// Helpers of the notes stream (NotesAdapter) and the stream screens.

/** The app's Gson (with its Realm exclusion and model deserializers). */
object GsonProvider {
    fun get(): Gson = AppUtils.getGson()
}

/** The main thread's handler. */
object Handlers {
    val main: Handler by lazy { Handler(Looper.getMainLooper()) }
}

/** A toast on the application context: duration (Toast.LENGTH_*), then text. */
object Toasts {
    fun make(duration: Int, text: CharSequence?): Toast = ToastFactory.makeToast(duration, text)
}

object Responses {
    /** The text of a failed response's error body ("" when there is none). */
    fun readErrorBody(response: Response<*>): String = response.errorBody()?.string() ?: ""
}

/** Sets a click listener whose block runs with the clicked view as receiver. */
fun View.onClick(action: View.() -> Unit) {
    setOnClickListener { it.action() }
}

/** The app's Realm for the stream code, and clearing the whole local cache. */
object RealmProvider {
    fun get(): io.realm.Realm = app.core.RealmHolder.realm
    fun clearCache() = app.ClearCache.clear()
}
