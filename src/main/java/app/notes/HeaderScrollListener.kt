/*
 * On every scroll, keeps the header of the first visible row at the list's top until the row's
 * bottom edge pushes it up. It also puts the headers of the other visible rows back at y 0.
 * Positions and views come from the fragment's layoutManager.
 */
package app.notes

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment
import timber.log.Timber

class HeaderScrollListener(private val fragment: MyNotesFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val first = fragment.layoutManager.findFirstVisibleItemPosition()
        if (first == -1 || first < 0) return
        val last = fragment.layoutManager.findLastVisibleItemPosition()

        val firstView = fragment.layoutManager.findViewByPosition(first)
        Timber.d("firstView%s", firstView)
        val firstHeader = firstView!!.findViewById<View>(R.id.header)
        // Example: a row at y -30 with height 100 and a 40 header gives min(60, 30) = 30, so the
        // header sits at the list top. At y -80 it gives min(60, 80) = 60, so the header rests on
        // the row's bottom.
        firstHeader.y = minOf((firstView.height - firstHeader.height).toFloat(), -firstView.y)

        // reset the headers of all views after the first
        for (i in first + 1..last) {
            val view = fragment.layoutManager.findViewByPosition(i)!!
            val header = view.findViewById<View>(R.id.header)
            // This clears any offset left from when this row was first.
            header.y = 0f
        }
    }

}
