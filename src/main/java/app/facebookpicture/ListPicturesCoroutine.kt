/*
 * Fetches the user's pictures and parses the "pictures" JSON array into a sparse array keyed by
 * array position. It returns null when the response has no body.
 */
package app.facebookpicture

import androidx.collection.SparseArrayCompat
import app.core.AppUtils
import de.tallator.bibflirt.models.ModelPicture
import de.tallator.bibflirt.network.MyRetrofit

class ListPicturesCoroutine {

    suspend fun listPictures(): SparseArrayCompat<ModelPicture>? {
        val response = MyRetrofit.getApi().listPictures()

        // A missing body gives null, which is not the same as an empty result.
        val body = response.body() ?: return null

        val pics = body.getAsJsonArray("pictures")
        val newPictures = SparseArrayCompat<ModelPicture>(6)

        for (i in 0 until pics.size()) {
            val picture = AppUtils.getGson().fromJson(pics.get(i), ModelPicture::class.java)
            // Entries that parse to null are skipped, which leaves a gap at that index.
            if (picture != null) {
                newPictures.put(i, picture)
            }
        }
        return newPictures
    }
}
