/*
 * Kinds of profile data that can be missing, picture included.
 */
package de.tallator.bibflirt.ui.profile.my

enum class ProfileMissingData {
    MISSING_HABITATION,
    MISSING_GENDER,
    MISSING_EMAIL,
    MISSING_FIRST_NAME,
    MISSING_INFO,
    MISSING_BIRTHDATE,
    MISSING_PICTURE
}
