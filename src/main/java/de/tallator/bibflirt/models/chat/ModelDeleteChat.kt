/*
 * Holds whether a chat deletion succeeded; it defaults to false.
 */
package de.tallator.bibflirt.models.chat

class ModelDeleteChat(val deleted: Boolean = false)
