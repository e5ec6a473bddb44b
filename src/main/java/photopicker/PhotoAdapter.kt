/*
 * Shows album photos as thumbnails and passes the URL of the full-size image to a listener when a
 * photo is tapped. Code outside this class fills photos. Binding loads the thumbnail source. The
 * click handler reads the entry again at its current position and calls onPhotoSelected only when
 * a full-size source exists.
 */
package photopicker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickThrottle
import de.tallator.bibflirt.databinding.CellPickPictureBinding
import de.tallator.bibflirt.models.ModelFacebookAlbum

class PhotoAdapter(val albumFragment: PhotoSelectListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val photos: MutableList<ModelFacebookAlbum.AlbumData.Photos.PhotoData> = mutableListOf()

    override fun getItemCount(): Int = this.photos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PhotoViewHolder
        with(holder.binding) {
            // If images, the thumbnail or its source is null, no load is started for this cell.
            photos[position].images
                ?.getThumbnail()?.source
                ?.let { picture.loadUrl(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PhotoViewHolder(
            CellPickPictureBinding.inflate(
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
                parent,
                false
            )
        )
    }

    inner class PhotoViewHolder(val binding: CellPickPictureBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener(
                ClickThrottle(200L) {
                    val item = photos[adapterPosition].images
                    val source = item?.getFullSize()?.source
                    // Photos without a full-size source are ignored, so the listener is never
                    // given null.
                    if (source != null) albumFragment.onPhotoSelected(source)
                }
            )
        }
    }

    /**
     * PhotoListFragment implements this and downloads the chosen image.
     */
    interface PhotoSelectListener {
        fun onPhotoSelected(source: String)
    }
}
