package labels

import android.widget.TextView

/** Pulses a place label briefly when it becomes the selected one. */
fun TextView.highlight() {
    animate().scaleX(1.15f).scaleY(1.15f).setDuration(120).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(120)
    }
}
