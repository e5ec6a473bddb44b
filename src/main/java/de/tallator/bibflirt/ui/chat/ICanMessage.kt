package de.tallator.bibflirt.ui.chat

/**
 * Whether the user may write the next message in a chat (ChatFragment.calculateBoostDelay). The
 * names are stored in ChatFragment.directMsgLimitState and compared as strings there.
 */
enum class ICanMessage {
    /** Free to write. */
    CAN_SEND_DM,
    /** Fewer than two own unanswered messages in a direct chat: the daily limit is checked on send. */
    CHECKING_LIMIT,
    /** Two own messages without an answer: MessageLimitDialog. */
    HAS_REACHED_LIMIT,
    /** A male user without subscription answering a new chat: the message must be boosted. */
    CAN_BE_BOOSTED_FOR_DM,
}
