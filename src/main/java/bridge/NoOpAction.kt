/*
 * A shared singleton that does nothing, for places that need a () -> Unit action.
 */
package bridge

internal object NoOpAction : () -> Unit {
    override operator fun invoke() = Unit
}
