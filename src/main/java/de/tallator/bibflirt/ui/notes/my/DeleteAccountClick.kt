/*
 * Asks for confirmation before deleting the note shown in a row of my notes. A cancelable warning
 * dialog is built and shown, and its confirm button runs DeleteFlirtAction, which deletes the note
 * on the server and then removes it from the list.
 */
package de.tallator.bibflirt.ui.notes.my

import android.view.View
import app.dialog.DialogShower
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment

/**
 * The click listener for the delete account button on my notes of the list of my notes.
 */
class DeleteAccountClick(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

  override fun invoke(@Suppress("UNUSED_PARAMETER") view: View) {
    // Throws if the row's item carries no note.
    val note = holder.item.note!!
    val uri = note.uri
    val builder = GeneralDialogFragment.Builder(holder.adapter.activity)
    builder.titleRes = R.string.myflirts_deleteaccount_title
    builder.textRes = R.string.myflirts_deleteaccount_message
    builder.iconRes = R.drawable.ic_warning_32dp
    builder.iconBackgroundRes = R.color.warning_red
    builder.cancelable = true
    builder.positiveTextRes = R.string.myflirts_deleteaccount_confirm
    builder.positiveTextColor = R.color.warning_red
    // The uri is captured at click time, so rebinding this holder later does not change which note
    // gets deleted.
    builder.onPositiveCallback = DeleteFlirtAction(holder.adapter, uri)
    val dialog = builder.build()
    val supportFragmentManager = builder.context.supportFragmentManager
    DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
  }

}
