/*
 * Returns the localized message, else the description, else the error; a null receiver gives null.
 */
@file:JvmName("ModelAccessTokenErrorKt")

package de.tallator.bibflirt.models

fun ModelAccessTokenError?.message(): String? = this?.localized_message
        ?: this?.error_description
        ?: this?.error
