/*
 * Immutable value carrying one subscribed flag; equality compares only that flag.
 */
package app.event

data class SubscriptionEvent(
	val subscribed: Boolean
)
