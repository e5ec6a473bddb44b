/*
 * RecyclerView adapter that shows one full-size ImageView per page: the profile picture first,
 * then the user's other pictures. The URL list is built once at construction. Any failure while it
 * is built is logged, and the list keeps only the entries added before the failure. Each bind
 * fills the image from a request built from the page's URL, the cached key on page 0 and the
 * profilepic drawable.
 */
package oa

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.c_2
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.BlurTransformation
import b3.h_2
import coil.memory.MemoryCache
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import timber.log.Timber
import s3.b_2
import xc.v_2
import java.util.ConcurrentModificationException

class ProfilePagerAdapter(private val activity: FragmentActivity?, private val user: ModelHyperDejavu, private val imageKey: MemoryCache.Key?, private var skipTransform: Boolean):
	RecyclerView.Adapter<ProfilePagerAdapter.PictureViewHolder>() {

	/**
	 * One params object is shared by all pages and created on first bind; NONE mode adds no
	 * locking, so it must be used from a single thread.
	 */
	private val LAYOUT_PARAMS by lazy(LazyThreadSafetyMode.NONE) {
		ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
	}

	/**
	 * When building succeeds, position 0 holds the profile picture and the others follow, so 3
	 * extra pictures give 4 pages.
	 */
	private val pictureItems: List<v_2> = buildList {
		try {
			add(ApiUrls.resolveUrl(user.profile_picture))
			val allPictures = user.pictures
			val count = allPictures.size
			for (index in 0..allPictures.lastIndex) {
				// the picture list must not change while it is read
				if (allPictures.size != count) {
					throw ConcurrentModificationException()
				}
				add(ApiUrls.resolveUrl(allPictures[index]))
			}
		} catch (e: Exception) {
			Timber.e(e, "userId:${user.user_id}")
		}
	}

	/**
	 * Can be lower than the picture count if building the list stopped part-way.
	 */
	override fun getItemCount(): Int {
		return pictureItems.size
	}

	override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
		holder.also {
			it.image.apply {
				scaleType = ImageView.ScaleType.CENTER_CROP
				layoutParams = LAYOUT_PARAMS
			}
			
			val item = pictureItems[position]
			val imageLoader = b_2.d(holder.image.context)
			
			val request = h_2.a_2(holder.image.context)
				.apply {
					if (position == 0) { // the first picture uses the cached image key
						C = imageKey
					} else {
						// Later pages pass profilepic to f and, unless skipTransform is set, add a
						// BlurTransformation.
						f(R.drawable.profilepic)

						if (!skipTransform) {
							h(BlurTransformation(activity, 8f, 12f))
						}
					}
					
					e(R.drawable.profilepic)
					
					c = item
				}
			
			c_2.b(request, holder.image, imageLoader)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
		// The view is created without layout params; bind gives it the shared MATCH_PARENT ones.
		return PictureViewHolder(ImageView(activity))
	}

	class PictureViewHolder(val image: ImageView): RecyclerView.ViewHolder(image)
}
