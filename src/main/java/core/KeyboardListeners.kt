package core

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.WeakHashMap

// Keyboard shown / hidden callbacks of the compose screens: the listener is kept per view, so
// the screen can take it off again when it stops.

private val keyboardListeners = WeakHashMap<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>>()

/**
 * Calls [onChange] with true when the soft keyboard opens over this view's window and false when
 * it closes (the visible frame is more than 150dp shorter than the window).
 */
fun View.observeKeyboard(onChange: (Boolean) -> Unit) {
    keyboardListeners[this]?.get()?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
    var showing: Boolean? = null
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        getWindowVisibleDisplayFrame(frame)
        val covered = rootView.height - frame.height()
        val now = covered > 150 * resources.displayMetrics.density
        if (now != showing) {
            showing = now
            onChange(now)
        }
    }
    keyboardListeners[this] = WeakReference(listener)
    viewTreeObserver.addOnGlobalLayoutListener(listener)
}

/** The keyboard listener on this fragment's view (see [observeKeyboard]), if any. */
val Fragment.bibKeyboardListener: ViewTreeObserver.OnGlobalLayoutListener?
    get() = view?.let { keyboardListeners[it]?.get() }

/** The same as [bibKeyboardListener]. */
val Fragment.globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?
    get() = bibKeyboardListener

/** The keyboard listener on this view (see [observeKeyboard]), if any. */
val View.globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?
    get() = keyboardListeners[this]?.get()
