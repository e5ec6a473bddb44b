/*
 * Shows a list of albums and opens a photo grid for the album that is tapped. Code outside this
 * class fills albums. Each bound row takes its title, photo count and image from the matching
 * entry. The click listener looks the entry up again by the holder's current position. The grid
 * fragment replaces the view with id root and is added to the back stack, so Back returns to this
 * list.
 */
package photopicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickThrottle
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellPickAlbumBinding
import de.tallator.bibflirt.models.ModelFacebookAlbum

class AlbumAdapter(val fragmentManager: FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nothing here sorts or copies this list, and whoever changes it must notify the adapter.
     */
    val albums: MutableList<ModelFacebookAlbum.AlbumData> = mutableListOf()

    inner class AlbumViewHolder(val binding: CellPickAlbumBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener(
                ClickThrottle(200L) {
                    // The id is read when the row is clicked, not when it is bound, so a recycled
                    // holder opens the album it shows now.
                    val albumId = this@AlbumAdapter.albums[adapterPosition].id.toString()
                    fragmentManager.beginTransaction()
                        .replace(R.id.root, PhotoListFragment().apply {
                            arguments = Bundle().apply {
                                // PhotoListFragment reads this key back in onCreate, so the two
                                // key strings must match.
                                putString("album_id", albumId)
                            }
                        })
                        .addToBackStack(PhotoListFragment::class.java.name)
                        .commit()
                }
            )
        }
    }

    override fun getItemCount(): Int = albums.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AlbumViewHolder
        with(holder.binding) {
            // Only the first row hides its divider; a recycled holder that had hidden it is
            // shown again here.
            if (position == 0) divider.gone() else divider.visibility = View.VISIBLE
            val data = albums[position]
            val numPhotos = data.count
            // The count both picks the plural form and fills the format argument, so a count of 1
            // gives the singular text.
            subtitle.text = root.context.resources.getQuantityString(R.plurals.activity_pick_picture_count, numPhotos, data.count)
            // Only this exact album name takes its title from a string resource and its image from
            // its first photo instead of cover_photo. If that album has no photos, no image is
            // loaded.
            if ("Photos of Me" == data.name) {
                title.setText(R.string.activity_pick_picture_pics_of_me)
                data.photos?.data?.firstOrNull()?.picture?.let {
                    picture.loadUrl(it)
                }
            } else {
                title.text = data.name
                data.cover_photo?.picture?.let { picture.loadUrl(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlbumViewHolder(
            CellPickAlbumBinding.inflate(
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, parent, false
            )
        )
    }
}
