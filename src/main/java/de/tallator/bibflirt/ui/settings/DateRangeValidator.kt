/*
 * Limits a Material date picker to days from startMillis up to, but not including, endMillis by
 * combining the library's forward and backward point validators.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Parcel
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward

class DateRangeValidator(val startMillis: Long, val endMillis: Long) : CalendarConstraints.DateValidator {

    override fun isValid(date: Long): Boolean {
        // The backward validator's bound is inclusive, so subtracting 1 makes endMillis exclusive:
        // with start 1000 and end 2000, 1000 and 1999 pass and 2000 fails.
        return DateValidatorPointForward.from(startMillis).isValid(date)
                && DateValidatorPointBackward.before(endMillis - 1).isValid(date)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
