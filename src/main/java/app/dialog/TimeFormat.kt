package app.dialog

import java.util.Locale

/** These milliseconds as hours, minutes and seconds, e.g. 3,725,400 gives "01:02:05". */
fun Long.millisToHMS(): String {
    val seconds = this / 1000
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}
