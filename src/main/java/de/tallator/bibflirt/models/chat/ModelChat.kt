/*
 * Realm model for one chat-list entry, linking the other user and the latest message. Entries sort
 * newest first, with the chat id breaking ties. Equality and hashing use only the chat id, so two
 * copies with different timestamps still count as equal.
 */
package de.tallator.bibflirt.models.chat

import de.tallator.bibflirt.models.payment.ModelUserBasics
import io.realm.RealmModel

open class ModelChat : RealmModel, Comparable<ModelChat> {

	var chat: Int = 0
	var user: ModelUserBasics? = null
	var type: String = ""
	var latest_action: Long = 0
	var last_message: ModelChatMessage? = null

	var identity_revealed: Boolean = false
	var removed: Boolean = false

	// Newest action first; equal actions are ordered by descending chat id
	override fun compareTo(other: ModelChat) =
		(other.latest_action - latest_action).toInt().let {
			if (it == 0)
				other.chat - chat
			else
				it
		}

	override fun equals(other: Any?) =
		this === other || (other is ModelChat && chat == other.chat)

	override fun hashCode() = chat

	/**
	 * An entry whose latest_action is 0 is treated as the progress indicator rather than a real
	 * chat.
	 */
	fun isProgressIndicator() = latest_action == 0L

	override fun toString(): String {
		return "ModelChat(chat=$chat, user=$user, type='$type', latest_action=$latest_action, last_message=$last_message, identity_revealed=$identity_revealed, removed=$removed)"
	}

	companion object {
		const val TYPE_DEJAVU = "dejavu"
		const val TYPE_LANTARIA_RECEIVED = "lantaria_received"
		const val TYPE_LANTARIA_SENT = "lantaria_sent"
		const val TYPE_DM_RECEIVED = "direct_received"
		const val TYPE_DM_SENT = "direct_sent"
		const val TYPE_PAID = "paid"
		const val TYPE_REQUEST = "request"
	}
}
