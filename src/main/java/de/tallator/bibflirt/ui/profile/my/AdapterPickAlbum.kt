/*
 * Fills a list of album rows, each showing a name, a picture count and a thumbnail loaded through
 * the supplied Glide requests. Callers fill the public albums list and must notify the adapter
 * themselves, because nothing here reacts to changes. Tapping a row reads that row's album id and
 * builds a fragment transaction that uses a PickPictureFragment for that id, the R.id.root
 * container and the fragment's class name.
 */
package de.tallator.bibflirt.ui.profile.my

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import de.tallator.bibflirt.R
import de.tallator.bibflirt.glide.GlideRequests
import de.tallator.bibflirt.models.ModelFacebookAlbum
import de.tallator.bibflirt.ui.common.SquaredImageView
import de.tallator.bibflirt.utils.bindView
import de.tallator.bibflirt.utils.onClick

internal class AdapterPickAlbum(private val glide: GlideRequests, private val fragmentManager: FragmentManager): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val albums = mutableListOf<ModelFacebookAlbum.AlbumData>()
    /**
     * Set in onCreateViewHolder. RecyclerView creates a holder before it binds one, so the value
     * is set by the time onBindViewHolder reads it.
     */
    private lateinit var res: Resources

    override fun getItemCount() = albums.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AlbumViewHolder
        // Only the first row hides its divider.
        holder.albumDivider.visibility = if(position==0) View.GONE else View.VISIBLE
        val album = albums[position]
        // The count both picks the plural form and fills the format argument. In English, 1 gives
        // the singular text and 12 gives the plural text with 12 in it.
        holder.pictureNumber.text = res.getQuantityString(R.plurals.activity_pick_picture_count, album.count, album.count)

        // Only an album whose name is exactly this string gets the localized title. Its thumbnail
        // is its first photo's picture, because no cover photo is used for it. Every other album
        // shows its own name and its cover.
        if(album.name=="Photos of Me") {
            holder.albumName.setText(R.string.activity_pick_picture_pics_of_me)
            glide.k().load(album.photos?.data?.firstOrNull()?.picture).S().into(holder.facebookPicture)
        }
        else {
            holder.albumName.text = album.name
            // A null URL still goes through load, so the recycled view drops the previous thumbnail.
            glide.k().load(album.cover_photo?.picture).S().into(holder.facebookPicture)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        // Captured from the parent's context so that onBindViewHolder can resolve plural strings.
        res = parent.context.resources
        return AlbumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_pick_album, parent, false))
    }

    inner class AlbumViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val facebookPicture: SquaredImageView by bindView(R.id.facebookPictureIv)
        val albumName: TextView by bindView(R.id.facebook_album_name)
        val pictureNumber: TextView by bindView(R.id.facebook_item_subtitle)
        val albumDivider: View by bindView(R.id.divider)
        init {
            itemView.onClick {
                // The album id is turned into a string because newInstance takes it as the
                // fragment argument.
                val albumId = albums[e()].id.toString()
                val transaction = fragmentManager.beginTransaction()
                transaction.h(R.id.root, PickPictureFragment.newInstance(albumId))
                transaction.d(PickPictureFragment::class.java.name)
                transaction.e()
            }
        }
    }
}
