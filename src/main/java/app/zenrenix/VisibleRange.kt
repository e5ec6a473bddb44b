/*
 * First and last visible list positions, both inclusive, that AdsImpressionListener checks.
 */
package app.zenrenix

interface VisibleRange {
    val firstVisiblePosition: Int
    val lastVisiblePosition: Int
}
