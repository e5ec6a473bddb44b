package app.ui.input

internal class TextChangeAction(private val target: h3.c_2, private val allowEmpty: Boolean, private val limit: Int?, private val skipCallback: Boolean, private val callback: ((h3.c_2, CharSequence) -> Unit)?) : (CharSequence) -> Unit {

    override fun invoke(it: CharSequence) {
        // If we allow empty text, no action needs to take place here
        if (!allowEmpty) d.h_2.s(target, 1, it.isNotEmpty())

        // Only the presence of a limit matters here; its value is not read.
        limit?.let {
            p.b_2.e(target, allowEmpty)
        }

        // Validation above still runs when the callback is skipped; only the notification is
        // suppressed.
        if (!skipCallback) callback?.invoke(target, it)
    }
}
