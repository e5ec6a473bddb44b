/*
 * Opens a date picker for the profile birthdate and writes the chosen day back. The picker opens
 * at the stored birthdate and limits choices to the window between 80 and 18 years before now,
 * through both the calendar bounds and a DateRangeValidator. On confirm, the selected timestamp is
 * read in UTC and turned into a LocalDate. That date replaces profile.birthdate and is shown,
 * formatted, in the fragment's birthday field.
 */
package app.profile.settings

import android.view.View
import app.core.TimeFormatter
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.SingleDateSelector
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.DateRangeValidator
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class BirthdatePickerClickHandler(private val fragment: AccountSettingsFragment2) : (View) -> Unit {

    override fun invoke(view: View) {
        // The stored birthdate must not be null, because the !! throws otherwise.
        val birthdate = fragment.profile.birthdate!!
        val day = birthdate.dayOfMonth
        // LocalDate months run from 1 to 12, but Calendar months run from 0 to 11, so March (3)
        // becomes 2.
        val month = birthdate.monthValue - 1
        val year = birthdate.year

        // Uses the default time zone and keeps the current time of day; only the year, month and
        // day fields are replaced.
        val selectedDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
        }

        // Selectable birthdates lie between 80 and 18 years before today
        val now = System.currentTimeMillis()
        val endCal =
            Calendar.getInstance().apply { timeInMillis = now; add(Calendar.YEAR, -18) }.timeInMillis
        val end = Calendar.getInstance().apply { timeInMillis = endCal }

        val startCal =
            Calendar.getInstance().apply { timeInMillis = now; add(Calendar.YEAR, -80) }.timeInMillis
        val start = Calendar.getInstance().apply { timeInMillis = startCal }

        // The same two millisecond values bound both the calendar range and the validator.
        val constraint = CalendarConstraints.Builder()
            .setOpenAt(selectedDate.timeInMillis)
            .setStart(start.timeInMillis)
            .setEnd(end.timeInMillis)
            .setValidator(
                DateRangeValidator(
                    startCal,
                    endCal
                )
            )
            .build()

        val datePickerBuilder: MaterialDatePicker.Builder<Long> =
            MaterialDatePicker.Builder.datePicker()
                .setTheme(R.style.MaterialCalendarTheme)
                .setCalendarConstraints(constraint)
                .setSelection(selectedDate.time.time)

        val datePicker = datePickerBuilder.build()
        val listener = SelectionListenerAdapter { selection ->
            val date = Date(selection!!)
            // The picker's selection is read in UTC, so the day fields are those of the chosen day
            // and are not shifted by the device time zone.
            val selectedStartDateCal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                time = date
            }
            // The month goes back to 1-based, so day 5 of month index 0 gives "5/1/" plus the
            // year, which matches the d/M/yyyy pattern below.
            val dateString =
                "${selectedStartDateCal.get(Calendar.DAY_OF_MONTH)}/${selectedStartDateCal.get(
                    Calendar.MONTH
                ) + 1}/${selectedStartDateCal.get(Calendar.YEAR)}"

            val localWse = LocalDate.parse(
                dateString,
                DateTimeFormatter.ofPattern("d/M/yyyy")
            )

            // Updates both the model and the displayed text, so the field shows the new value at
            // once.
            fragment.profile.birthdate = localWse
            fragment.binding.birthdayEt.text = TimeFormatter.formatBirthday(localWse)
        }

        // The listener is attached before the picker is shown, and only the positive button
        // triggers it.
        datePicker.addOnPositiveButtonClickListener(listener)
        datePicker.show(fragment.childFragmentManager, "DATE_PICKER")
    }
}
