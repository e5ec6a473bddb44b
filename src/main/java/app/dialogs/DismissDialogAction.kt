/*
 * Callback that finishes the new-version dialog activity when invoked.
 */
package app.dialogs

import de.tallator.bibflirt.ui.dialogs.ActivityNewVersionDialog

class DismissDialogAction(private val dialog: ActivityNewVersionDialog) : () -> Unit {
    override fun invoke() {
        dialog.finish()
    }
}
