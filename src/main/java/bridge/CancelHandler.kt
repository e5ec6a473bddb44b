/*
 * Adapts a no-argument action into a (Throwable?) -> Unit handler that runs the action whatever
 * cause it gets.
 */
package bridge

import w6.m_2

internal class CancelHandler(
    @JvmField val action: () -> Unit,
    task: m_2<*>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = action.invoke()
}
