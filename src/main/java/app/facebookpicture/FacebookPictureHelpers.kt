package app.facebookpicture

import android.app.Activity
import android.content.Intent
import android.view.View
import app.core.AppUtils
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import de.tallator.bibflirt.models.ModelFacebookAlbum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** An extra name of the picture picker screen; the picked image's Uri itself comes back as the result intent's data. */
object UploadPictureCommand {
    const val RESPONSE_DATA = "response_data"
}

/**
 * One page of Facebook photos for the photo grid: adds the photos, keeps the request for the next
 * page (null on the last one) and ends the loading state.
 */
class PicturesCallback(private val fragment: PickPicturePhotosFragment) : GraphRequest.Callback {
    override fun onCompleted(response: GraphResponse) {
        val photos = response.rawResponse?.let {
            AppUtils.getGson().fromJson(it, ModelFacebookAlbum.AlbumData.Photos::class.java)
        }
        fragment.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT)
        fragment.isLoading = false
        if (!fragment.isAdded) return
        fragment.binding.progressIndicator.hide()
        fragment.binding.recyclerView.visibility = View.VISIBLE
        photos?.data?.let { fragment.photoAdapter.pictures.addAll(it); fragment.photoAdapter.notifyDataSetChanged() }
    }
}

/**
 * Downloads the picked Facebook picture (this URL) into the cache and ends the picker with it:
 * RESULT_OK with the file path as "response_facebook_image".
 */
suspend fun String.savePictureTask(fragment: PickPicturePhotosFragment) {
    val activity = fragment.activity ?: return
    val url = this
    val path = withContext(Dispatchers.IO) {
        val file = File(activity.externalCacheDir ?: activity.cacheDir, "temp_img.jpg")
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("picture response status ${response.code}")
            val body = response.body ?: throw IOException("empty picture response")
            file.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        file.absolutePath
    }
    if (fragment.isAdded) fragment.binding.progressIndicator.hide()
    activity.setResult(Activity.RESULT_OK, Intent().putExtra("response_facebook_image", path))
    activity.finish()
}

/**
 * The albums summary of the picture source screen: with Facebook albums, the Facebook entry shows
 * how many there are and opens the album list; the loading state ends either way.
 */
class FacebookAlbumsCallback(private val fragment: PickPictureTypeFragment) : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(obj: org.json.JSONObject?, response: GraphResponse?) {
        if (!fragment.isAdded) return
        val albums = obj?.optJSONObject("albums")?.optJSONArray("data")
        val binding = fragment.binding
        binding.initialProgress.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
        if (albums != null && albums.length() > 0) {
            binding.facebookAlbumContainer.visibility = View.VISIBLE
            binding.facebookItemSubtitleTv.text = fragment.resources.getQuantityString(
                de.tallator.bibflirt.R.plurals.activity_pick_picture_count, albums.length(), albums.length()
            )
            binding.facebookAlbumContainer.setOnClickListener(PickTypeFragmentClick(fragment))
        }
    }
}
