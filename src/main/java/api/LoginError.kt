/*
 * Failure kinds for token requests, each carrying a short message that TokenWebservice logs as a
 * warning.
 */
package api

enum class LoginError(val message: String) {
    MISSINGCONNECTIVITY("Missing connectivity"),
    CANCEL("Request cancelled"),
    NOTAUTHORIZED("Unauthorized access"),
    TIMEOUT("Timeout"),
    BADREQUEST("Bad request"),
    WRONGUSERNAME("Wrong username"),
    NOTAVAILABLE("Not available")
}
