/*
 * Holds one push message payload for a chat, with sent read as epoch seconds.
 */
package de.tallator.bibflirt.models

import com.google.gson.annotations.SerializedName
import java.time.Instant

/**
 * Every field has a default, so the class gets a no-argument constructor, and the JSON key id
 * fills messageId.
 */
data class ModelPusherData(
    val chatId: Int = 0,

    @SerializedName("id")
    val messageId: Int = 0,

    val flirtId: Int = 0,

    val isCurrentUser: Boolean = false,
    val isHint: Boolean = false,

    val name: String? = null,
    val profilePicturePath: String? = null,

    val sent: Long = 0,
    val text: String? = null,
    val sender: Int = 0,
    val can_reply: Boolean = true,
) {
    // Read from sent on each access, as Gson sets sent after construction.
    val sentDateTime: Instant
        get() = Instant.ofEpochSecond(sent)
}
