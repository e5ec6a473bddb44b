/*
 * Posts a ShowKeyboardRunnable to the target's EditText so it runs later, ignoring the argument.
 */
package app.ui.input

internal class ShowKeyboardIfApplicable(private val target: h3.c_2) : (h3.c_2) -> Unit {
    override fun invoke(it: h3.c_2) {
        val editText = target.editTextOf()
        editText.post(ShowKeyboardRunnable(editText, target))
    }
}
