/*
 * Profile fields that can be reported as missing.
 */
package app.facebookpicture

enum class MissingProfileField {
    MISSING_HABITATION(),
    MISSING_GENDER(),
    MISSING_EMAIL(),
    MISSING_FIRST_NAME(),
    MISSING_INFO(),
    MISSING_BIRTHDATE(),
    MISSING_PICTURE()
}
