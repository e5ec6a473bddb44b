package app.ui.listeners

import android.view.View
import android.view.ViewTreeObserver

/**
 * Beobachtet Änderungen an der Breite einer [View] und ruft einen Callback auf, sobald sich
 * eine positive Breite ändert. Meldet sich ab, sobald die Breite unverändert bleibt.
 */
class WidthChangeListener(
    val view: View,
    val callback: (view: View) -> Unit
) :
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Die letzte bekannte Breite oder `null`, wenn noch keine verarbeitet wurde.
     */
    var lastWidth: Int? = null

    override fun onGlobalLayout() {
        // Unregisters on the first pass that repeats the last reported width, so the callback
        // stops once layout settles.
        if (lastWidth != null && lastWidth == view.measuredWidth) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else if (view.measuredWidth <= 0 || view.measuredHeight <= 0) {
            // Skips passes where either dimension is zero, without recording a width.
            return
        } else if (lastWidth == null || lastWidth != view.measuredWidth) {
            lastWidth = view.measuredWidth
            callback(view)
        }
    }
}
