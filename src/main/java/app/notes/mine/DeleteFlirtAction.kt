/*
 * Click handler for a note row that asks before deleting. It builds a cancelable warning dialog,
 * shows it through DialogManager and passes the note's URI to DeleteFlirtCallback for the deletion
 * itself.
 */
package app.notes.mine

import android.view.View
import app.dialog.DialogManager
import app.dialog.GeneralDialogFragment
import de.tallator.bibflirt.R

class DeleteFlirtAction(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

    override fun invoke(v: View) {
        // The note is read at click time, so the URI belongs to whatever note the holder is bound
        // to now. A null note throws here.
        val note = holder.item.note!!
        val uri = note.uri
        val adapter = holder.adapter

        val builder = GeneralDialogFragment.Builder(adapter.activity).apply {
            titleRes = R.string.myflirts_deleteaccount_title
            textRes = R.string.myflirts_deleteaccount_message
            iconRes = R.drawable.ic_warning_32dp
            iconBackgroundRes = R.color.warning_red
            isCancelable = true
            positiveTextRes = R.string.myflirts_deleteaccount_confirm
            positiveTextColor = R.color.warning_red
            // Only confirming deletes the note.
            positiveCallback = DeleteFlirtCallback(adapter, uri)
        }
        val dialog = builder.build()
        val fm = builder.context.supportFragmentManager
        DialogManager.show(builder.context, dialog, fm)
    }
}
