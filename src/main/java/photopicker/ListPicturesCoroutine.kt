/*
 * Requests the user's picture list and parses each entry of the response's "pictures" array into a
 * ModelPicture, keyed by its array position.
 */
package photopicker

import androidx.collection.SparseArrayCompat
import com.google.gson.JsonObject
import de.tallator.bibflirt.models.ModelPicture
import de.tallator.bibflirt.network.MyRetrofit
import app.util.LocationPermissions
import app.util.indices
import ce.Response

/** Coroutine back-end for ProfileFragment's listPictures. */
class ListPicturesCoroutine {
  suspend fun listPictures(): SparseArrayCompat<ModelPicture>? {
    val response: Response<JsonObject> = MyRetrofit.apiService().listPictures()
    val body: JsonObject? = response.body()
    // A response without a body yields null rather than an empty collection.
    if (body == null) {
      return null
    }
    val pics = body.getAsJsonArray("pictures")

    val result: SparseArrayCompat<ModelPicture> = SparseArrayCompat<ModelPicture>(6)
    for (i in pics.indices) {
      val picture = LocationPermissions.instance.gson.fromJson(pics.get(i), ModelPicture::class.java)
      // Entries that parse to null are skipped, which leaves a gap at that index instead of
      // shifting later pictures down.
      if (picture != null) {
        result.put(i, picture)
      }
    }
    return result
  }
}
