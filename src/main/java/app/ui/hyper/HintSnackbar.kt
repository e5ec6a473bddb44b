/*
 * Bottom bar that passes a HintbarView as both its content and its content view callback, and
 * exposes the hint's text view so callers can set the message.
 */
package app.ui.hyper

import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.snackbar.BaseTransientBottomBar
import de.tallator.bibflirt.ui.common.HintbarView

class HintSnackbar(parent: ViewGroup, content: HintbarView)
    : BaseTransientBottomBar<HintSnackbar>(parent, content, content) {

    companion object {
        const val flagNone = 0

    }

    val textView: TextView = content.text

    init {
        content.image
    }
}
