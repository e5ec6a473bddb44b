/*
 * Opens the zoomed map screen for the fragment's note on click, except for notes of type
 * generalgps.
 */
package notedetails

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.map.MapZoomActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class MapZoomClick(private val fragment: NoteDetailsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    if (!fragment.item!!.zenreNix!!.type.equals("generalgps")) {
      fragment.noteActivity!!.run {
        // The activity's open counter is raised before the map screen starts, on every launch.
        openCount = openCount + 1

        val intent2 = Intent(this, MapZoomActivity::class.java)
        intent2.putExtra("uri", fragment.item!!.uri)
        intent2.putExtra("item_type", fragment.item!!.type)
        fragment.startActivity(intent2)
      }
    }
  }
}
