/*
 * Downloads a picture from a URL on the IO dispatcher into the activity's external cache
 * directory. It then hides the progress bar and finishes the activity with RESULT_OK, passing the
 * saved file's path under "response_facebook_image". DownloadImageTask suspends on the HTTP call:
 * the continuation is handed to ContinuationCallback, and CancelCallOnCancel is registered for
 * when the coroutine is cancelled.
 */
package app.facebookpicture

import android.app.Activity
import android.content.Intent
import de.tallator.bibflirt.manager.HttpClients
import app.core.CancelCallOnCancel
import app.core.ContinuationCallback
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class SavePictureTask(private val fragment: PickPicturePhotosFragment, private val imageUrl: String) {
    suspend fun run() {
        // externalCacheDir can be null; File with a null parent then resolves the file name on its
        // own.
        val cacheDir = fragment.activity!!.externalCacheDir
        val path = withContext(Dispatchers.IO) {
            DownloadImageTask(imageUrl, cacheDir).run()
        }
        fragment.binding.progressBar.hide()
        val data = Intent()
        data.putExtra("response_facebook_image", path)
        fragment.activity!!.setResult(Activity.RESULT_OK, data)
        fragment.activity!!.finish()
    }

    private class DownloadImageTask(private val url: String, private val dir: File?) {
        suspend fun run(): String {

            val builder = vd.t_2.a_2()
            builder.f(null, url)
            val call = HttpClients.getClient(false)
                .a(vd.z(builder.b()))
            // Suspends until the callback resumes the coroutine with the response; cancelling the
            // coroutine reaches the call through the registered handler.
            val response = suspendCancellableCoroutine<vd.c0_2> { continuation ->
                call.o(
                    ContinuationCallback(
                        continuation
                    )
                )
                continuation.invokeOnCancellation(
                    CancelCallOnCancel(
                        call
                    )
                )
            }


            // The fixed file name means each download replaces the previous one.
            val outputFile = File(dir, "temp_img.jpg")
            if (outputFile.exists()) {
                outputFile.delete()
            }
            // The response body is copied into the file, and both streams are closed by use even
            // if copying throws.
            FileOutputStream(outputFile, false).use { out ->
                response.j.m().use { input ->
                    input.P(ie.a0_2(out, ie.l0_2()))
                }
            }
            // The absolute path is what the caller returns to the activity as the result extra.
            return outputFile.absolutePath

        }
    }
}
