/*
 * Mutable event describing a finished stream load, either by a status code or by three flags; each
 * constructor fills only its own fields.
 */
package app.event

class StreamLoadedEvent {
	val status: Int
	@JvmField
	var isOlderCall = false
	@JvmField
	var isEmpty = false
	@JvmField
	var isPending = false

	/**
	 * status is fixed at 0 here, so a flag-based event always reports status 0.
	 */
	constructor(isOlderCall: Boolean, isEmpty: Boolean, isPending: Boolean) {
		this.isOlderCall = isOlderCall
		this.isEmpty = isEmpty
		status = 0
		this.isPending = isPending
	}

	/**
	 * The three flags keep their false defaults, so a status event never reads as older, empty or
	 * pending.
	 */
	constructor(status: Int)  {
		this.status = status
	}

	override fun toString(): String {
		// isPending is not part of this text.
		return "StreamLoadedEvent{" +
				"status=" + status +
				", isOlderCall=" + isOlderCall +
				", isEmpty=" + isEmpty +
				'}'
	}
}
