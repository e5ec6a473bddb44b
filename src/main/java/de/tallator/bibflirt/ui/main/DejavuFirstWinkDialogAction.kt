/*
 * Callback that, only when showDialog is true, opens the report flow dialog. The dialog names the
 * dejavu's first name and is given a DejavuItemClickAction for the same holder as its callback.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.dialogs.ReportDialogs

internal class DejavuFirstWinkDialogAction(
    private val showDialog: Boolean,
    private val viewHolder: DejavuAdapter.ViewHolderDejavu,
    private val adapter: DejavuAdapter
) : Function0<Unit> {
    override fun invoke() {
        // With showDialog false, invoking this does nothing.
        if (showDialog) {
            ReportDialogs.showReportFlowDialog(
                adapter.activity,
                viewHolder.base!!.dejavu!!.firstname,
                true,
                DejavuItemClickAction(viewHolder) as Function0<Unit>
            )
        }
    }
}
