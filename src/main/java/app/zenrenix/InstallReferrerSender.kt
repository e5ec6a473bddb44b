/*
 * Posts the Play install referrer and its click and install-begin timestamps as JSON to
 * postInstall, then marks install_sent.
 */
package app.zenrenix

import android.content.SharedPreferences
import com.android.installreferrer.api.ReferrerDetails
import de.tallator.bibflirt.network.MyRetrofit
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class InstallReferrerSender(private val details: ReferrerDetails, private val preferences: SharedPreferences) {

    suspend operator fun invoke() {
        val json = JSONObject()
                .put("installReferrer", details.installReferrer)
                .put("referrerClickTimestampSeconds", details.referrerClickTimestampSeconds)
                .put("installBeginTimestampSeconds", details.installBeginTimestampSeconds)
                .toString()
        val body = json.toRequestBody(MyRetrofit.getJsonMediaType())
        MyRetrofit.getApi().postInstall(body)
        // Written only after postInstall returns, so a thrown request leaves the flag unset for a
        // retry.
        val editor = preferences.edit()
        editor.putBoolean("install_sent", true)
        editor.commit()
    }
}
