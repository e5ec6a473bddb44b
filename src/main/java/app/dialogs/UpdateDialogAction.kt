/*
 * Callback that passes the new-version dialog activity to openPlayStore when invoked.
 */
package app.dialogs

import app.core.openPlayStore
import de.tallator.bibflirt.ui.dialogs.ActivityNewVersionDialog

class UpdateDialogAction(private val dialog: ActivityNewVersionDialog) : () -> Unit {
    override fun invoke() {
        openPlayStore(dialog)
    }
}
