/*
 * Turns Joda-Time dates and epoch-millisecond timestamps into display strings, and parses ISO
 * dates back. It uses the injected Context for locale-aware formatting and Android string
 * resources for relative times. The relative-time formatters share one ladder. A timestamp not
 * before now returns early. After that, whole elapsed hours are checked first, then calendar days
 * up to seven, then whole weeks. Because hours are tested before days, a gap that crosses midnight
 * but is under an hour still reads in minutes. The formatters are created lazily and reused.
 */
package de.tallator.bibflirt.utils

import android.content.Context
import android.content.res.Resources
import android.text.format.DateFormat
import android.text.format.DateUtils
import de.tallator.bibflirt.R
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.Minutes
import org.joda.time.Weeks
import org.joda.time.format.DateTimeFormat
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

/**
 * Context is resolved through Koin on first use, so any method that touches it needs Koin started
 * before it is called.
 */
object TimeUtils : KoinComponent {
    private val context: Context by inject()

    private val isoDateTimeFormatter by lazy { DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ") }

    private val compactDateTimeFormatter by lazy { DateTimeFormat.forPattern("yyyy-M-d'T'0000:00:00") }

    private val dateFormatter by lazy { DateTimeFormat.forPattern("yyyy-MM-dd") }

    /**
     * Expects yyyy-MM-dd. Any parse failure is logged and today's date is returned instead of
     * throwing, so callers cannot tell a bad value from today.
     */
    fun parseDate(value: String): LocalDate {
        return try {
            dateFormatter.parseLocalDate(value)
        } catch (ex: Exception) {
            Timber.e(ex, "value:%s couldn't be parsed to DateTime.", value)
            LocalDate.now()
        }
    }

    fun formatBirthday(birthday: LocalDate): String {
        // Converts the date to midnight in the default zone and shows only the date part in the
        // device's locale.
        return DateUtils.formatDateTime(context, birthday.toDateTimeAtStartOfDay().millis, DateUtils.FORMAT_SHOW_DATE)
    }

    fun formatTimeAbbr(timestamp: Long): String {
        val otherDate = DateTime(timestamp)
        val res = context.resources
        val localDate = DateTime.now()
        // A timestamp equal to now or in the future reads as zero minutes.
        if (!localDate.isAfter(otherDate)) {
            return res.getString(R.string.time_abbr_minute, 0)
        }

        // Days counts calendar dates, while Hours counts only full hours. From 23:30 yesterday to
        // 00:40 today gives 1 day and 1 hour, so the day branch wins.
        val diffDaysValue = Days.daysBetween(otherDate.toLocalDate(), localDate.toLocalDate()).days
        val diffHoursValue = Hours.hoursBetween(otherDate, localDate).hours

        return if (diffHoursValue == 0) {
            val diffMinutesValue = Minutes.minutesBetween(otherDate, localDate).minutes
            res.getString(R.string.time_abbr_minute, diffMinutesValue)
        } else if (diffDaysValue == 0) {
            res.getString(R.string.time_abbr_hour, diffHoursValue)
        } else if (diffDaysValue <= 7) {
            res.getString(R.string.time_abbr_day, diffDaysValue)
        } else {
            // More than seven calendar days switches to whole weeks, so ten days shows 1.
            val diffWeeksValue = Weeks.weeksBetween(otherDate, localDate).weeks
            res.getString(R.string.time_abbr_week, diffWeeksValue)
        }
    }

    fun formatIsoTimestamp(timestamp: Long): String {
        return DateTime(timestamp).toString("yyyy-MM-dd'T'HH:mm:ssZ")
    }

    /**
     * Returns the date prefix and the time. The prefix is empty for today and otherwise ends in a
     * comma and space, so the caller can join the two. The time follows the device's 12/24-hour
     * setting.
     */
    fun formatDateTimeParts(date: DateTime): Array<String> {
        val datePrefix = if (!DateUtils.isToday(date.millis)) {
            date.toString("EEE, MMM d, ")
        } else {
            ""
        }
        val timeInfix = if (DateFormat.is24HourFormat(context)) {
            date.toString("H:mm")
        } else {
            date.toString("h:mm a")
        }
        return arrayOf(datePrefix, timeInfix)
    }

    /**
     * Shows the distance when showMeters is set and distance is non-zero, choosing yards or metres
     * from UnitLocale. Otherwise it falls back to elapsed time.
     */
    fun formatNearbyTime(res: Resources, timestamp: Long, showMeters: Boolean, distance: Int): String {
        val otherDate = DateTime(timestamp)
        val localDate = DateTime.now()
        if (!localDate.isAfter(otherDate)) {
            return res.getString(R.string.time_nearby_now)
        }

        val diffDaysValue = Days.daysBetween(otherDate.toLocalDate(), localDate.toLocalDate()).days
        val diffHoursValue = Hours.hoursBetween(otherDate, localDate).hours
        return if (showMeters && distance != 0) {
            res.getString(
                R.string.userprofile_nearbynow_title_base,
                if (UnitLocale.measurement == Measurement.Imperial) {
                    res.getString(R.string.unit_abbr_yard, distance)
                } else {
                    res.getString(R.string.unit_abbr_metre, distance)
                }
            )
        } else {
            val diffMinutesValue = Minutes.minutesBetween(otherDate, localDate).minutes
            if (showMeters) {
                // With showMeters set but zero distance, anything under five minutes reads as now,
                // and longer gaps use the plural forms.
                if (diffMinutesValue < 5) {
                    res.getString(R.string.time_nearby_now)
                } else if (diffHoursValue == 0) {
                    res.getString(R.string.time_abbr_ago, res.getQuantityString(R.plurals.time_x_mins, diffMinutesValue, diffMinutesValue))
                } else if (diffDaysValue == 0) {
                    res.getString(R.string.time_abbr_ago, res.getQuantityString(R.plurals.time_x_hours, diffHoursValue, diffHoursValue))
                } else if (diffDaysValue <= 7) {
                    res.getString(R.string.time_abbr_ago, res.getQuantityString(R.plurals.time_x_days, diffDaysValue, diffDaysValue))
                } else {
                    val diffWeeksValue = Weeks.weeksBetween(otherDate, localDate).weeks
                    res.getString(R.string.time_abbr_ago, res.getQuantityString(R.plurals.time_x_weeks, diffWeeksValue, diffWeeksValue))
                }
            } else {
                // Without showMeters, minutes still use plurals, but hours, days and weeks use the
                // abbreviated forms inside the ago string.
                if (diffHoursValue == 0) {
                    return res.getString(R.string.time_abbr_ago, res.getQuantityString(R.plurals.time_x_mins, diffMinutesValue, diffMinutesValue))
                }
                if (diffDaysValue == 0) {
                    return res.getString(R.string.time_abbr_ago, res.getString(R.string.time_abbr_hour, diffHoursValue))
                }
                if (diffDaysValue <= 7) {
                    return res.getString(R.string.time_abbr_ago, res.getString(R.string.time_abbr_day, diffDaysValue))
                }
                val diffWeeksValue = Weeks.weeksBetween(otherDate, localDate).weeks
                res.getString(R.string.time_abbr_ago, res.getString(R.string.time_abbr_week, diffWeeksValue))
            }
        }
    }

    /**
     * Like the other formatters, a timestamp equal to or later than now is shown as zero minutes
     * rather than a negative value.
     */
    fun formatLastSeen(res: Resources, timestamp: Long, withVisitor: Boolean): String {
        val otherDate = DateTime(timestamp)
        val localDate = DateTime.now()

        // withVisitor only picks the surrounding text; the elapsed-time ladder below is the same
        // for both.
        val lastSeenRes = if (withVisitor) {
            R.string.map_zoom_last_seen_text
        } else {
            R.string.map_zoom_note_posted_text
        }
        if (!localDate.isAfter(otherDate)) {
            return res.getString(lastSeenRes, res.getQuantityString(R.plurals.time_x_mins, 0, 0))
        }

        val diffDaysValue = Days.daysBetween(otherDate.toLocalDate(), localDate.toLocalDate()).days
        val diffHoursValue = Hours.hoursBetween(otherDate, localDate).hours

        return when {
            diffHoursValue == 0 -> {
                val diffMinutesValue = Minutes.minutesBetween(otherDate, localDate).minutes
                res.getString(lastSeenRes, res.getQuantityString(R.plurals.time_x_mins, diffMinutesValue, diffMinutesValue))
            }
            // Plural resources let the count pick the grammatical form.
            diffDaysValue == 0 -> res.getString(lastSeenRes, res.getQuantityString(R.plurals.time_x_hours, diffHoursValue, diffHoursValue))
            diffDaysValue <= 7 -> res.getString(lastSeenRes, res.getQuantityString(R.plurals.time_x_days, diffDaysValue, diffDaysValue))
            else -> {
                val diffWeeksValue = Weeks.weeksBetween(otherDate, localDate).weeks
                res.getString(lastSeenRes, res.getQuantityString(R.plurals.time_x_weeks, diffWeeksValue, diffWeeksValue))
            }
        }
    }


    /**
     * Writes the same yyyy-MM-dd pattern that parseDate reads, so the two round-trip.
     */
    fun formatIsoDate(date: LocalDate) = date.toString(dateFormatter)
}
