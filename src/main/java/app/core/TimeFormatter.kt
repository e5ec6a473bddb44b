/*
 * Turns dates and instants into localized display text: absolute dates and times through
 * formatters built on first use, and relative "time ago" labels through string and plural
 * resources. Each relative method measures whole minutes, hours and days between the instant and
 * now, then shows the first bucket that applies: minutes under an hour, hours under a day, days up
 * to seven, and whole weeks after that. An instant that is not before now is shown as zero minutes
 * or "now". Every resource lookup goes through AppContextHolder, so a context must be available
 * before any formatting call.
 */
package app.core

import de.tallator.bibflirt.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import timber.log.Timber

object TimeFormatter {

    /**
     * Read once when the object initializes, and every factory reads it when it builds its
     * formatter, so a later change to the device default zone is not picked up.
     */
    val systemZone: ZoneId = ZoneId.systemDefault()

    /**
     * Each factory object is itself a () -> DateTimeFormatter, so it serves directly as the lazy
     * initializer, and the formatter is built only on the first .value.
     */
    val isoFormatter = lazy(IsoDateTimeFormatterFactory)
    val timeWithMillisFormatter = lazy(TimeWithMillisFormatterFactory)
    val mediumDateTimeFormatter = lazy(MediumDateTimeFormatterFactory)
    val longLocalDateFormatter = lazy(LongLocalDateNoZoneFormatterFactory)
    /**
     * Unlike longLocalDateFormatter, this one carries a zone, which an Instant needs before its
     * date fields can be formatted.
     */
    val longLocalDateZonedFormatter = lazy(LongLocalDateFormatterFactory)
    val shortLocalDateFormatter = lazy(ShortLocalDateFormatterFactory)
    val shortTimeFormatter = lazy(ShortTimeFormatterFactory)

    /**
     * Expects the ISO year-month-day form; any parse failure is logged and replaced by today's
     * date instead of being thrown.
     */
    fun parseLocalDate(value: String): LocalDate = try {
        LocalDate.parse(value)
    } catch (e: Exception) {
        Timber.e(e, "value:%s couldn't be parsed to DateTime.", value)
        LocalDate.now()
    }

    fun formatBirthday(birthday: LocalDate): String =
        longLocalDateFormatter.value.format(birthday)

    /**
     * ChronoUnit.between truncates, so 90 minutes ago gives fromHours 1 and fromDays 0, which
     * yields the hour label with 1. A span of 10 days gives the week label with 10 / 7 = 1, while
     * exactly 7 days still shows 7 days.
     */
    fun formatRelativeSeconds(seconds: Long): String {
        val instant = Instant.ofEpochSecond(seconds)
        val now = Instant.now()

        if (!now.isAfter(instant)) {
            return getString(R.string.time_abbr_minute, 0)
        }

        val fromMinutes = ChronoUnit.MINUTES.between(instant, now)
        val fromHours = ChronoUnit.HOURS.between(instant, now)
        val fromDays = ChronoUnit.DAYS.between(instant, now)

        return when {
            fromHours == 0L -> getString(R.string.time_abbr_minute, fromMinutes)
            fromDays == 0L -> getString(R.string.time_abbr_hour, fromHours)
            fromDays <= 7L -> getString(R.string.time_abbr_day, fromDays)
            else -> getString(R.string.time_abbr_week, fromDays / 7)
        }
    }

    /**
     * Returns a pair: [0] is the long date, left empty when the instant falls on today in the
     * system zone, and [1] is always the short time. Callers can then show only the time for
     * today's events.
     */
    fun formatDateAndTime(date: Instant): Array<String> {
        val zonedDateTime = date.atZone(systemZone)
        val today = LocalDate.now()

        val formattedDateValue =
            if (zonedDateTime.year != today.year
                || zonedDateTime.monthValue != today.monthValue
                || zonedDateTime.dayOfMonth != today.dayOfMonth) {

                longLocalDateZonedFormatter.value.format(date)
            } else {
                ""
            }
        val formattedTimeValue = shortTimeFormatter.value.format(date)

        return arrayOf(formattedDateValue, formattedTimeValue)
    }

    /**
     * Checks run in order: a future instant means "nearby now", and a nonzero distance with
     * withDistance set returns the distance title at once, with no time shown. Only after both
     * checks are passed does the elapsed time decide the text.
     */
    fun formatLastSeenWithDistance(instant: Instant, withDistance: Boolean, distance: Int): String {
        val now = Instant.now()

        when {
            !now.isAfter(instant) -> {
                return getString(R.string.time_nearby_now)
            }

            withDistance && distance != 0 -> {
                // Chooses the yard or metre abbreviation from the unit system held by
                // UnitSystemHolder; the distance number is inserted as given.
                return if (UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial) {
                    val distanceInYard = getString(R.string.unit_abbr_yard, distance)
                    getString(R.string.userprofile_nearbynow_title_base, distanceInYard)
                } else {
                    val distanceInMetre = getString(R.string.unit_abbr_metre, distance)
                    getString(R.string.userprofile_nearbynow_title_base, distanceInMetre)
                }
            }
        }

        val fromMinutes = ChronoUnit.MINUTES.between(instant, now).toInt()
        val fromHours = ChronoUnit.HOURS.between(instant, now).toInt()
        val fromDays = ChronoUnit.DAYS.between(instant, now).toInt()
        val fromWeeks = fromDays / 7

        val formattedTimeInterval = when {
            withDistance -> {
                when {
                    // This return leaves the function early, so a distance-only caller gets a bare
                    // "now" under five minutes rather than a wrapped "ago" string.
                    fromMinutes < 5 -> {
                        return getString(R.string.time_nearby_now)
                    }
                    fromHours == 0 -> {
                        getQuantityString(R.plurals.time_x_mins, fromMinutes)
                    }
                    fromDays == 0 -> {
                        getQuantityString(R.plurals.time_x_hours, fromHours)
                    }
                    fromDays <= 7 -> {
                        getQuantityString(R.plurals.time_x_days, fromDays)
                    }
                    else -> {
                        getQuantityString(R.plurals.time_x_weeks, fromWeeks)
                    }
                }
            }
            else -> {
                // Without a distance, minutes still use the plural form, but hours, days and weeks
                // switch to the short abbreviations.
                when {
                    fromHours == 0 -> {
                        getQuantityString(R.plurals.time_x_mins, fromMinutes)
                    }
                    fromDays == 0 -> {
                        getString(R.string.time_abbr_hour, fromHours)
                    }
                    fromDays <= 7 -> {
                        getString(R.string.time_abbr_day, fromDays)
                    }
                    else -> {
                        getString(R.string.time_abbr_week, fromWeeks)
                    }
                }
            }
        }

        return getString(R.string.time_abbr_ago, formattedTimeInterval)
    }

    fun formatZoomLastSeen(instant: Instant, isLastSeen: Boolean): String {
        val now = Instant.now()

        // isLastSeen selects which template wraps the elapsed-time text; the bucketing below is
        // the same for both.
        val noteId = if (isLastSeen) {
            R.string.map_zoom_last_seen_text
        } else {
            R.string.map_zoom_note_posted_text
        }
        if (!now.isAfter(instant)) {
            return getString(noteId, getQuantityString(R.plurals.time_x_mins, 0))
        }

        val fromMinutes = ChronoUnit.MINUTES.between(instant, now).toInt()
        val fromHours = ChronoUnit.HOURS.between(instant, now).toInt()
        val fromDays = ChronoUnit.DAYS.between(instant, now).toInt()
        val fromWeeks = fromDays / 7

        return when {
            fromHours == 0 -> {
                getString(noteId, getQuantityString(R.plurals.time_x_mins, fromMinutes))
            }
            fromDays == 0 -> {
                getString(noteId, getQuantityString(R.plurals.time_x_hours, fromHours))
            }
            fromDays <= 7 -> {
                getString(noteId, getQuantityString(R.plurals.time_x_days, fromDays))
            }
            else -> {
                getString(noteId, getQuantityString(R.plurals.time_x_weeks, fromWeeks))
            }
        }
    }

    /**
     * Takes milliseconds instead of seconds and always uses plural forms inside the "ago"
     * template. The future case returns the plain zero-minute plural without that wrapper.
     */
    fun formatRelativeMillis(epochMillis: Long): String {
        val instant = Instant.ofEpochMilli(epochMillis)
        val now = Instant.now()

        if (!now.isAfter(instant)) {
            return getQuantityString(R.plurals.time_x_mins, 0)
        }

        val fromMinutes = ChronoUnit.MINUTES.between(instant, now).toInt()
        val fromHours = ChronoUnit.HOURS.between(instant, now).toInt()
        val fromDays = ChronoUnit.DAYS.between(instant, now).toInt()
        val fromWeeks = fromDays / 7

        return when {
            fromHours == 0 -> {
                getString(
                    R.string.time_abbr_ago,
                    getQuantityString(R.plurals.time_x_mins, fromMinutes)
                )
            }
            fromDays == 0 -> {
                getString(
                    R.string.time_abbr_ago,
                    getQuantityString(R.plurals.time_x_hours, fromHours)
                )
            }
            fromDays <= 7 -> {
                getString(
                    R.string.time_abbr_ago,
                    getQuantityString(R.plurals.time_x_days, fromDays)
                )
            }
            else -> {
                getString(
                    R.string.time_abbr_ago,
                    getQuantityString(R.plurals.time_x_weeks, fromWeeks)
                )
            }
        }
    }

    private fun getString(id: Int): String =
        AppContextHolder.getContext().resources.getString(id)

    private fun getString(id: Int, vararg formatArgs: Any): String =
        AppContextHolder.getContext().resources.getString(id, *formatArgs)

    // The quantity is also passed as the single format argument.
    private fun getQuantityString(id: Int, quantity: Int): String =
        AppContextHolder.getContext().resources.getQuantityString(id, quantity, quantity)
}
