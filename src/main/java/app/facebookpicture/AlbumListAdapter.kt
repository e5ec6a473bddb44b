/*
 * Lists Facebook albums, showing a title, a localized photo count and a thumbnail for each.
 * Tapping a row replaces the R.id.root container with a PickPicturePhotosFragment for that album
 * and puts it on the back stack. The adapter reads the public albums list directly, so whoever
 * fills it must notify the adapter of changes. Holders are built by looking up each child view by
 * id. Inflation fails with an exception naming the first view the layout lacks.
 */
package app.facebookpicture

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.core.DebouncedClickListener2 as ViewClickListener
import coil.load
import com.google.android.material.divider.MaterialDivider
import com.yalantis.ucrop.R as UCropR
import databinding.CellPickAlbumBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFacebookAlbum

class AlbumListAdapter(val fragmentManager: FragmentManager) :
    RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder>() {

    /**
     * Filled from outside; positions in this list are the adapter positions.
     */
    val albums = ArrayList<ModelFacebookAlbum.AlbumData>()

    inner class AlbumViewHolder(internal val binding: CellPickAlbumBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener(ViewClickListener(AlbumClickListener(this)))
        }

        inner class AlbumClickListener(private val holder: AlbumViewHolder) : (View) -> Unit {
            override fun invoke(view: View) {
                // The position is read at click time, so the album matches the row as currently
                // laid out, even after inserts or removals.
                val album = albums[holder.adapterPosition]
                val fm = fragmentManager
                val transaction = fm.beginTransaction()
                val fragment = PickPicturePhotosFragment().apply {
                    // The photos fragment receives the album id as a string under "album_id".
                    arguments = Bundle().apply { putString("album_id", album.id.toString()) }
                }
                transaction.replace(R.id.root, fragment)
                // The back stack entry lets Back return from the photo grid to this album list.
                transaction.addToBackStack(PickPicturePhotosFragment::class.java.name)
                transaction.commit()
            }
        }
    }

    override fun getItemCount() = albums.size

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val binding = holder.binding
        // Only the first row hides its divider, so lines appear between rows and not above the
        // first.
        binding.divider.visibility = if (position == 0) View.GONE else View.VISIBLE

        val album = albums[position]
        // The count both picks the plural form and fills the placeholder. For a count of 1 the
        // "one" form is used, with 1 inserted.
        binding.subtitle.text = binding.root.context.resources.getQuantityString(
            R.plurals.activity_pick_picture_count,
            album.count,
            album.count
        )
        // The album named exactly "Photos of Me" gets a localized title. Its thumbnail is its
        // first photo rather than a cover photo.
        if ("Photos of Me" == album.name) {
            binding.title.setText(R.string.activity_pick_picture_pics_of_me)
            var url: String? = null
            if (album.photos != null) {
                val photo = album.photos.data?.firstOrNull()
                if (photo != null) {
                    url = photo.picture
                }
            }
            // A null URL still goes through load, so the recycled view drops the previous thumbnail.
            val picture = binding.picture
            picture.load(url)
        } else {
            binding.title.text = album.name
            var url: String? = null
            if (album.cover_photo != null) {
                url = album.cover_photo.picture
            }
            // A null URL still goes through load, so the recycled view drops the previous thumbnail.
            val picture = binding.picture
            picture.load(url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.cell_pick_album, parent, false)
        // missingId always holds the id currently being looked up. If divider and picture are
        // found but subtitle is not, the exception names R.id.subtitle.
        var missingId = R.id.divider
        val divider = ViewBindings.findChildViewById<MaterialDivider>(view, R.id.divider)
        if (divider != null) {
            missingId = R.id.picture
            val picture = ViewBindings.findChildViewById<ImageView>(view, R.id.picture)
            if (picture != null) {
                missingId = R.id.subtitle
                val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                if (subtitle != null) {
                    missingId = UCropR.id.title
                    val title = ViewBindings.findChildViewById<TextView>(view, UCropR.id.title)
                    if (title != null) {
                        // The layout root must be a ConstraintLayout, or this cast throws.
                        val binding = CellPickAlbumBinding(view as ConstraintLayout, divider, picture, subtitle, title)
                        return AlbumViewHolder(binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
