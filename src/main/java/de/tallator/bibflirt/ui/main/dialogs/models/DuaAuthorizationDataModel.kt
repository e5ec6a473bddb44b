package de.tallator.bibflirt.ui.main.dialogs.models

import io.realm.internal.Keep
import j8.b_2

/**
 * Both fields are nullable, so callers must handle a missing token or deepLinkUrl.
 */
@Keep
data class DuaAuthorizationDataModel(
    @field:b_2("token") val token: String?,
    @field:b_2("deepLinkUrl") val deepLinkUrl: String?
)
