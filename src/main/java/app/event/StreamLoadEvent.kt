/*
 * Immutable value wrapping one Int type; equality, hashing and copy use only that field.
 */
package app.event

data class StreamLoadEvent(
	val type: Int
)
