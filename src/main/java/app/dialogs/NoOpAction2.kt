/*
 * A single function object whose invoke call has no effect.
 */
package app.dialogs

object NoOpAction2: () -> Unit {
    override fun invoke() { }
}
