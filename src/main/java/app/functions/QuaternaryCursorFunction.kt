package app.functions

import android.database.sqlite.SQLiteCursor

/**
 * Quaternary function interface whose call takes four arguments and returns a cursor
 */
interface QuaternaryCursorFunction<A, B, C, D, R> : Function<R> {
    /**
     * Parameters are Any? and the result is SQLiteCursor, so this signature does not use A to D or
     * R.
     */
    operator fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?): SQLiteCursor
}
