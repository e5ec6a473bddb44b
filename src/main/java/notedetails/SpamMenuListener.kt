package notedetails

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.actionmode.StandaloneMenuInflater
import app.callbacks.DispatchingCallback
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class SpamMenuListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		// Set before the menu shows, so it stays set even if no item is chosen.
		fragment.noteDetailsActivity!!.spamReports = "yes"
		val uri = fragment.item!!.uri
		val popup = PopupMenu(fragment.activity!!, fragment.binding.noteContent.header.menuButton)
		val inflater = StandaloneMenuInflater(fragment.activity!!)
		inflater.inflate(R.menu.popup_notes, popup.menu)
		// Item clicks go through one dispatcher that gets the fragment and the uri read above.
		popup.setOnMenuItemClickListener(
			DispatchingCallback(10, fragment, uri)
		)
		popup.show()
	}
}
