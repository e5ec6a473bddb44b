package toast

import android.widget.Toast
import app.core.ToastFactory

/** A toast on the application context (text, then Toast.LENGTH_SHORT / LENGTH_LONG). */
object AppToast {
    fun make(text: CharSequence?, duration: Int): Toast = ToastFactory.makeToast(duration, text)
}
