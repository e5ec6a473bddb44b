/*
 * Holds flirt and unread counts and unread ids; outside code can only read them.
 */
package de.tallator.bibflirt.models

class ModelNotifications {
    var flirts = 0
        private set

    var unread = 0
        private set

    var unread_ids: List<String>? = null
        private set
}
