/*
 * Stores the access token as JSON under the "accesstoken" key of appPrefs and reads it back,
 * returning an empty ModelAccessToken when nothing usable is stored. Saving refuses a token
 * without access_token and keeps the previously stored refresh_token when the new token has none.
 * Expiring reloads the stored token, sets created_at to 0 and saves it again.
 */
package api

import androidx.core.content.edit
import app.core.AppUtils
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.utils.FatalException
import logging.AppLog

object AccessTokenManager {

    private val gson get() = AppUtils.getGson()

    enum class TokenState {
        NONEXISTENT, EXPIRED, VALID
    }

    /**
     * Malformed JSON is logged and gives an empty model instead of throwing.
     */
    fun parseAccessToken(accessTokenJson: String?): ModelAccessToken {
        if (accessTokenJson != null) {
            try {
                return gson.fromJson(accessTokenJson, ModelAccessToken::class.java)
            } catch (e: Exception) {
                AppLog.e(null, e)
            }
        }
        return ModelAccessToken()
    }

    fun expireAccessToken() {
        val accessToken = loadAccessToken()

        accessToken.created_at = 0

        saveAccessToken(accessToken)
    }

    fun loadAccessToken(): ModelAccessToken {
        val accessTokenJson = appPrefs.getString("accesstoken", "")
        // Only stored values that look like a JSON object are parsed.
        return if (accessTokenJson != null && accessTokenJson.startsWith('{')) {
            parseAccessToken(accessTokenJson)
        } else {
            ModelAccessToken()
        }
    }

    fun saveAccessToken(accessToken: ModelAccessToken) {
        // A null access_token is logged as fatal and nothing is written, so the previous token
        // stays stored.
        if (accessToken.access_token == null) {
            val fatalException = FatalException("access token cannot be null")
            AppLog.e(null, fatalException)
            return
        }
        if (accessToken.refresh_token == null) {
            val oldAccessToken = loadAccessToken()
            accessToken.refresh_token = oldAccessToken.refresh_token
        }
        appPrefs.edit {
            putString("accesstoken", gson.toJson(accessToken))
        }
    }

}
