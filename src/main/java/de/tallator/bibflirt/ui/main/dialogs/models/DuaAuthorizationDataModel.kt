/*
 * Gson-mapped holder for a nullable token and deep-link URL, keyed by their JSON field names.
 */
package de.tallator.bibflirt.ui.main.dialogs.models

import io.realm.internal.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DuaAuthorizationDataModel(
    @field:SerializedName("token") val token: String?,
    @field:SerializedName("deepLinkUrl") val deepLinkUrl: String?
)
