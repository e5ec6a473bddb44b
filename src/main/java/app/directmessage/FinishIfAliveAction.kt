/*
 * When invoked, finishes the fragment's activity, but only if the fragment is still attached and
 * the activity is not already finishing.
 */
package app.directmessage

import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class FinishIfAliveAction(
    private val fragment: DirectMessageFragment
) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity
        if (activity != null && !activity.isFinishing) {
            val activity1 = fragment.activity
            if (activity1 != null) {
                activity1.finish()
            }
        }
    }
}
