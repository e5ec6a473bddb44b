/*
 * Immutable pair of a named flag and its boolean value.
 */
package gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean,
)
