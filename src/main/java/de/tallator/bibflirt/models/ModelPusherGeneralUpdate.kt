package de.tallator.bibflirt.models

class ModelPusherGeneralUpdate {

    /**
     * Setters here and below are private, so other classes can only read these values.
     */
    var badge: Int = 0
        private set
    var replace_badge: Boolean = false
        private set
    val redirect: String = ""
    val title: String = ""
    val picture_path: String = ""
    val message: String = ""
}
