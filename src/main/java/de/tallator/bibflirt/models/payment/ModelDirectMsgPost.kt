/*
 * Wraps the text of a direct message to post, which may be null.
 */
package de.tallator.bibflirt.models.payment

class ModelDirectMsgPost (val message_text: String?) {
}
