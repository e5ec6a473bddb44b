package api

/** The logout its callers name LogoutManager: AppManager.logout ends the session and opens the login screen. */
typealias LogoutManager = AppManager
