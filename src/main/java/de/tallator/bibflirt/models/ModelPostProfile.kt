/*
 * Request body for posting a profile, plus email, password and terms acceptance for sign-up. Every
 * field but sizeincm is nullable and defaults to null.
 */
package de.tallator.bibflirt.models

class ModelPostProfile(
    val firstname: String? = null,
    val city: Int? = null,
    val eyecolor: String? = null,
    val haircolor: String? = null,
    val interestedin: String? = null,
    val sizeincm: Int = 0,
    val bodyarts: List<String>? = null,
    val info: String? = null,
    val gender: String? = null,
    val birthday: Birthday? = null,

    val email: String? = null,
    val password: String? = null,
    val areTermsAndConditionsAccepted: Boolean? = null,
) {
    /**
     * Birthday as separate year, month and day numbers.
     */
    class Birthday(
        val year: Int,
        val month: Int,
        val day: Int,
    )
}
