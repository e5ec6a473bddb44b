/*
 * Token error payload with a required error, optional texts and a flag.
 */
package de.tallator.bibflirt.models

data class ModelAccessTokenError(
        val error: String,
        val error_description: String?,
        val localized_message: String?,
        val disable_grant_type: Boolean = false
)
