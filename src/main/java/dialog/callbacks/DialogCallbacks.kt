package dialog.callbacks

/** Runs every callback registered for one event of a dialog, in the order they were added. */
object DialogCallbacks {
    fun <T> dispatch(callbacks: List<(T) -> Unit>, dialog: T) {
        for (callback in callbacks) {
            callback(dialog)
        }
    }
}
