/*
 * Shows the photos of one album and reports the chosen photo's URL to a listener. A row's
 * thumbnail comes from the first image variant of its photo, while a click reports the source of
 * the last variant. The public pictures list is read directly by position, so changes to it must
 * be notified to the adapter.
 */
package app.facebookpicture

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.DebouncedClickListener2 as ViewClickListener
import coil.load
import databinding.PictureBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFacebookAlbum
import de.tallator.bibflirt.ui.common.SquaredImageView

class PictureListAdapter(val picturePickedListener: PicturePickedListener):RecyclerView.Adapter<PictureListAdapter.PictureViewHolder>() {

    val pictures = ArrayList<ModelFacebookAlbum.AlbumData.Photos.PhotoData>()

    inner class PictureViewHolder(internal val binding: PictureBinding): RecyclerView.ViewHolder(binding.root)
    {
        init {
            binding.root.setOnClickListener(ViewClickListener(PictureClickListener(this)))
        }


        inner class PictureClickListener(val holder: PictureViewHolder) : (View) -> Unit {
            override fun invoke(view: View) {
                // The position is read at click time, so the photo matches the row currently
                // shown.
                val picture = pictures[holder.adapterPosition]
                val image = picture.images?.lastOrNull()
                // Photos with no image variants, or a last variant without a source, are ignored
                // on click; the listener is not called.
                val source = image?.source ?: return
                picturePickedListener.onPicturePicked(source)
            }
        }
    }

    interface PicturePickedListener{
        fun onPicturePicked(url:String)
    }

    override fun getItemCount() = pictures.size

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        val picture = pictures[position]
        val image = picture.images?.firstOrNull()
        val url = image?.source
        // A photo with no usable source is not loaded at all, so the view keeps whatever it last
        // showed.
        if (url != null) {
            val imageView = holder.binding.picture as SquaredImageView
            imageView.load(url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.cell_pick_picture, parent, false)
        if (view == null) {
            throw NullPointerException("rootView")
        }
        // The cell layout's root must itself be a SquaredImageView, or this cast throws.
        val imageView = view as SquaredImageView
        val binding = PictureBinding(imageView, imageView, 1)
        return PictureViewHolder(binding)
    }
}
