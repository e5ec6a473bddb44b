/*
 * Immutable value carrying two visitor counts; data-class equality compares both counts.
 */
package app.event

data class NewProfileVisitorsEvent(
	val newVisitors: Long,
	val unrevealedVisitors: Long
)
