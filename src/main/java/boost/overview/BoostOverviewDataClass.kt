/*
 * Holds one overview row: string and drawable resource ids, plus an optional counter and interval
 * text.
 */
package boost.overview

data class BoostOverviewDataClass(
    val boostOverviewTitle: Int,
    val boostOverviewImageView: Int,
    val boostOverviewCounter: Int? = null,
    val boostOverviewCounterTimeInterval: String? = null
)
