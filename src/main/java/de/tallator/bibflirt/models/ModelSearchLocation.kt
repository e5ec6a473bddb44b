/*
 * Carries a location search response: an extended_available flag and a list of place results with
 * coordinates.
 */
package de.tallator.bibflirt.models

data class ModelSearchLocation(
    val extended_available: Boolean,
    val results: List<Result>,
) {
    data class Result(
        val id: String,
        val latitude: Double,
        val longitude: Double,
        val title: String,
        val subtitle: String,
    ) {
        /**
         * Renders a result as two lines, title then subtitle.
         */
        override fun toString(): String {
            return "$title\n$subtitle"
        }
    }
}
