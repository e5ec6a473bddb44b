/*
 * Tapping the note header's more button opens a popup menu. The uri is read when the popup opens,
 * not when the item is picked. Only the report-spam item starts a request.
 */
package notedetails

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.async.ExceptionHandlers
import app.core.viewLifecycleScope
import kotlinx.coroutines.launch
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class SpamMenuListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		// The activity records "yes" as soon as the menu opens, whether or not a report is sent.
		fragment.noteDetailsActivity!!.spamReports = "yes"
		val uri = fragment.item!!.uri
		val popup = PopupMenu(fragment.activity!!, fragment.binding.note.header.moreBtn)
		popup.menuInflater.inflate(R.menu.popup_notes, popup.menu)
		// Report spam sends the note's uri (the live case of the merged dispatcher app.callbacks.DispatchingCallback).
		popup.setOnMenuItemClickListener {
			// ReportSpamCoroutine is launched on the fragment's viewLifecycleScope with
			// ExceptionHandlers.ignoringHandler, so the exceptions that run() throws go to that
			// handler.
			if (it.itemId == R.id.menu_item_report_spam) fragment.viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) { ReportSpamCoroutine(uri).run() }
			// Every item counts as handled, including those that start nothing.
			true
		}
		popup.show()
	}
}
