/*
 * Click handler that opens MapZoomActivity for the fragment's current item and counts the opening
 * on the hosting activity.
 */
package notedetails

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.map.MapZoomActivity
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class OpenMapListener(
	val fragment: NoteDetailsFragment
) : (View) -> Unit {
	override fun invoke(v: View) {
		// Notes of type "generalgps" open no map, and mapsViewed stays unchanged.
		if (fragment.item!!.zenreNix!!.type == "generalgps") return

		// The counter goes up before the activity starts, once per accepted tap.
		fragment.noteDetailsActivity!!.mapsViewed += 1
		val intent = Intent(fragment.noteDetailsActivity, MapZoomActivity::class.java)
		intent.putExtra("uri", fragment.item!!.uri)
		intent.putExtra("item_type", fragment.item!!.type)
		fragment.startActivity(intent)
	}
}
