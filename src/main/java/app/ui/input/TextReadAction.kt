/*
 * Passes target and its EditText's current text, or an empty string when that is null, to
 * callback.
 */
package app.ui.input

internal class TextReadAction(private val target: h3.c_2, private val callback: ((h3.c_2, CharSequence) -> Unit)) : (h3.c_2) -> Unit {
    override fun invoke(it: h3.c_2) = callback.invoke(target, target.editTextOf().text ?: "")
}
