/*
 * Success flag with a reason, defaulting to false and an empty string.
 */
package de.tallator.bibflirt.models

data class ModelSuccess(val success: Boolean = false, val reason: String = "")
