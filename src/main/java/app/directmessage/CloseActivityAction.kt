/*
 * When invoked, finishes the fragment's host activity, and does nothing if the fragment is
 * detached.
 */
package app.directmessage

import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class CloseActivityAction(val fragment: DirectMessageFragment) : () -> Unit {
    override fun invoke() {
        (fragment.activity ?: return).finish()
    }
}
