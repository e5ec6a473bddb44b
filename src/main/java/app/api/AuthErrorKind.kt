/*
 * Error kinds for the login flow, each with a readable message used for logging.
 */
package app.api

enum class AuthErrorKind(val message: String) {
    MISSINGCONNECTIVITY("Missing connectivity"),
    CANCEL("Request cancelled"),
    NOTAUTHORIZED("Unauthorized access"),
    TIMEOUT("Timeout"),
    BADREQUEST("Bad request"),
    WRONGUSERNAME("Wrong username"),
    NOTAVAILABLE("Not available")
}
