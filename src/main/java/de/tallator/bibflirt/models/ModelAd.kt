/*
 * Ad record stored through Realm as a RealmModel. Every field has a default of zero or an empty
 * string, so Kotlin also generates the no-argument constructor that Realm needs.
 */
package de.tallator.bibflirt.models

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelAd(
        var id: Int = 0,
        var title: String = "",
        var text: String = "",
        var button_title: String = "",

        var picture_url: String = "",
        var video_url: String = "",
        var target_url: String = "",

        var button_url: String = "",
        var content_type: String = "",
        var header_image_url: String = ""

) : RealmModel {

    companion object {

        /**
         * Known values for content_type.
         */
        const val CONTENT_TYPE_VIDEO = "video"
        const val CONTENT_TYPE_IMAGE = "image"
        const val CONTENT_TYPE_TEXT = "text"
    }

}
