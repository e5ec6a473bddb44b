/*
 * Stores the access token as JSON in the shared preferences under "accesstoken". Reads fall back
 * to an empty ModelAccessToken whenever nothing usable is stored, so callers never get null.
 * Writes refuse tokens without an access_token and keep the previously stored refresh token.
 */
package de.tallator.bibflirt.manager

import androidx.core.content.edit
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.Utils
import timber.log.Timber

object AccessTokens {

	enum class State {
		NONEXISTENT,
		EXPIRED,
		VALID
	}

	/**
	 * A null input or unparseable JSON is logged and yields a fresh empty model, not an exception.
	 */
	fun parseAccessToken(json: String?): ModelAccessToken {
		try {
			if (json != null) {
				return Utils.getGson().fromJson(json, ModelAccessToken::class.java)
			}
		} catch (e: Exception) {
			Timber.e(e, json)
		}
		return ModelAccessToken()
	}

	fun expireAccessToken() {
		val token = loadAccessToken()
		// The token is changed through a load, modify, save cycle. A stored token whose
		// access_token is null is not written back, because saveAccessToken rejects it.
		token.created_at = 0
		saveAccessToken(token)
	}

	fun getState2(): State {
		return loadAccessToken().state
	}

	fun loadAccessToken(): ModelAccessToken {
		val json = Prefs.getSharedPrefs().getString("accesstoken", "")
		// A stored value without '{', including the "" default, is treated as no token. It is not
		// parsed.
		return if (json != null && json.contains('{')) parseAccessToken(json) else ModelAccessToken()
	}

	fun saveAccessToken(accessToken: ModelAccessToken) {
		if (accessToken.access_token != null) {
			// A refresh reply that lacks a refresh_token keeps the one already stored.
			if (accessToken.refresh_token == null)
				accessToken.refresh_token = loadAccessToken().refresh_token
			Prefs.getSharedPrefs().edit {
				putString("accesstoken", Utils.getGson().toJson(accessToken))
			}
		} else {
			val e = FatalException("access token cannot be null")
			Timber.e(e)
		}
	}
}
