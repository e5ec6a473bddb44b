/*
 * A shared function object that does nothing when invoked.
 */
package app.dialogs

object NoOpAction: () -> Unit {
    override fun invoke() { }
}
