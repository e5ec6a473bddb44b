/*
 * Shows Facebook photos as square cells with a cross-fade and reports a tapped photo's URL to the
 * listener. Binding displays the last entry of each photo's images list, but a tap hands over the
 * first entry's source. The displayed version and the picked version can therefore be different
 * images.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import de.tallator.bibflirt.R
import de.tallator.bibflirt.glide.GlideRequests
import de.tallator.bibflirt.models.ModelFacebookAlbum
import de.tallator.bibflirt.ui.common.SquaredImageView
import de.tallator.bibflirt.utils.bindView
import de.tallator.bibflirt.utils.onClick

class AdapterPickPicture(private val glide: GlideRequests, private val picturePickedListener: PicturePickedListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val pictures = mutableListOf<ModelFacebookAlbum.AlbumData.Photos.PhotoData>()
    /**
     * Built once and reused for every bind, rather than created per row.
     */
    private val transitionOptions = DrawableTransitionOptions.withCrossFade()

    override fun getItemCount() = pictures.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PictureViewHolder

        // Nothing is loaded when the photo has no images, or when its last image has no source.
        pictures[position].images?.lastOrNull()?.source?.let {
            glide.k().load(it).S().transition(transitionOptions).into(holder.picture)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return PictureViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_pick_picture, parent, false))
    }

    inner class PictureViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val picture: SquaredImageView by bindView(R.id.picture)
        /**
         * A tap on a photo whose images list is empty, or whose first image has no source, does
         * not reach the listener.
         */
        init { itemView.onClick { pictures[e()].images?.firstOrNull()?.source?.let {
            picturePickedListener.onPictureSelected(it) }
        }}
    }

    /**
     * Implemented by the host (PickPictureFragment) to receive the chosen picture's URL string.
     */
    interface PicturePickedListener {
        fun onPictureSelected(url: String)
    }
}
