/*
 * Feedback payload; device, OS, language and app version fields are filled when the object is
 * constructed.
 */
package de.tallator.bibflirt.models

import java.util.Locale

import app.core.AppUtils

class ModelPostFeedback(
    var message: String? = null,
    var stars: Int = 0,
    var source: String? = null,
    var email: String? = null,
    var delete_reason: String? = null
) {
    val os = "android"
    /**
     * The cast throws if the lazy value is not a String.
     */
    val device_name = AppUtils.deviceNameLazy.value as String
    val device_language: String = Locale.getDefault().toLanguageTag()
    val app_version = 10019
}
