/*
 * Shows the notes popup menu anchored to the header's menu button and routes picks to
 * NotesMenuListener.
 */
package notedetails

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.shake.NotesMenuListener
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class SpamMenuClick(private val fragment: NoteDetailsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    // The activity's spamReports field is set to yes on each open, before any menu item is chosen.
    fragment.noteActivity!!.spamReports = "yes"
    // The uri is read now, so the listener keeps this note even if item changes later.
    val itemUri = fragment.item!!.uri
    PopupMenu(
      fragment.activity!!,
      fragment.binding.noteContent.header.menuButton
    ).apply {
      menuInflater.inflate(R.menu.popup_notes, menu)
      setOnMenuItemClickListener(
        NotesMenuListener(fragment, itemUri, 6)
      )
      show()
    }

  }
}
