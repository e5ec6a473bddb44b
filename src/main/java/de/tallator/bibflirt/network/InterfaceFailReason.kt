/*
 * Lists the reasons a webservice call can fail, each reason carrying a fixed readable message.
 */
package de.tallator.bibflirt.network

enum class InterfaceFailReason private constructor(val message: String) {
    MISSINGCONNECTIVITY("Missing connectivity"),
    CANCEL("Request cancelled"),
    NOTAUTHORIZED("Unauthorized access"),
    TIMEOUT("Timeout"),
    BADREQUEST("Bad request"),
    WRONGUSERNAME("Wrong username"),
    NOTAVAILABLE("Not available")
}
