/*
 * Gives the first and last visible positions, read as an inclusive on-screen range.
 */
package app.main.background

interface LayoutBounds {
    fun firstVisiblePosition(): Int
    fun lastVisiblePosition(): Int
}
