package de.tallator.bibflirt.counters.models

import io.realm.internal.Keep

import j8.b_2

/**
 * All fields default to null, so a no-argument instance exists.
 */
@Keep
data class CountersErrorBody(
    @b_2("error_description") val errorDescription: String? = null,
    @b_2("reason") val reason: String? = null,
    @b_2("limitReached") val limitReached: Boolean? = null
)
