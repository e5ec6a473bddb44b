/*
 * Feeds a RecyclerView with full-size ImageViews, one per image, loaded through Coil. The profile
 * picture comes first, then each extra picture. The first image is looked up under the given
 * memory cache key. Later images show a placeholder and are blurred unless unlocked is true;
 * unlocked is read at bind time, so a rebind after changing it takes effect. Any image that fails
 * to load falls back to the profilepic drawable.
 */
package app.profile.other

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.memory.MemoryCache
import coil.request.ImageRequest
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import logging.AppLog
import app.core.ImageUrls
import app.util.BlurTransformation as ProfileBlurTransformation

class ProfilePictureAdapter(private val fragment: FragmentActivity,
                            private val hyperDejavu: ModelHyperDejavu,
                            private val cacheKey: MemoryCache.Key?,
                            var unlocked: Boolean)
    : RecyclerView.Adapter<ProfilePictureAdapter.ImageViewHolder>() {

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.imageView.apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = this@ProfilePictureAdapter.layoutParams.value
        }

        val imageLoader = holder.imageView.context.imageLoader
        val request = ImageRequest.Builder(holder.imageView.context)
                .data(images[position])
                .target(holder.imageView)
                .apply {
                    // Position 0 is always the main profile picture, because it is added first in
                    // images.
                    if (position == 0) {
                        memoryCacheKey(cacheKey)
                    } else {
                        placeholder(R.drawable.profilepic)
                        if (!unlocked) {
                            transformations(ProfileBlurTransformation(fragment, 8.0f, 12.0f))
                        }
                    }
                    error(R.drawable.profilepic)
                }.build()
        imageLoader.enqueue(request)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(ImageView(fragment))
    }

    /**
     * If a URL conversion throws, the list keeps the URLs added so far and the error is logged
     * with the user id. For example, a failure on the second extra picture leaves two items.
     */
    private val images = mutableListOf<Any?>().apply {
        try {
            add(ImageUrls.toUrl(hyperDejavu.profile_picture))
            hyperDejavu.pictures.forEach {
                add(ImageUrls.toUrl(it))
            }
        } catch (e: Exception) {
            AppLog.e("userId:${hyperDejavu.user_id}", e)
        }
    }.toList()

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * A single LayoutParams instance is created on the first bind and shared by every holder.
     */
    private val layoutParams = lazy {
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
