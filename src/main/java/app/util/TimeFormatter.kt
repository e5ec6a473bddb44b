/*
 * Turns instants, epoch values and dates into display strings and parses ISO dates back. Each
 * zoned formatter is built lazily on first use and bound to one zone captured when the object
 * initializes. The relative-time functions share one scheme. They count whole minutes, hours and
 * days between the instant and now with truncating ChronoUnit counts. They show minutes below an
 * hour, hours below a day and days up to seven, then whole weeks, filling Android string or plural
 * resources from the application context.
 */
package app.util

import de.tallator.bibflirt.R
import timber.log.Timber
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit

object TimeFormatter {

    /**
     * Reading zone here works even though zone is declared last. The block runs only on first
     * access, after the object has finished initializing, whereas an eager initializer would see
     * zone not yet assigned.
     */
    private val isoFormatter by lazy {
        DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssZ")
            .withZone(zone)
    }

    /**
     * NONE mode skips locking on first access; output is wall-clock time in the captured zone,
     * down to milliseconds.
     */
    val timeMillisFormatter by lazy(
        mode = LazyThreadSafetyMode.NONE,
    ) {
        DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
            .withZone(zone)
    }

    private val mediumDateTimeFormatter by lazy(mode = LazyThreadSafetyMode.NONE) {
        DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withZone(zone)
    }

    /**
     * It has no zone because it only formats LocalDate values, which carry no instant. Like the
     * other localized formatters, it fixes the default locale when first built.
     */
    private val longDateFormatter by lazy(mode = LazyThreadSafetyMode.NONE) {
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.LONG)
    }

    /**
     * Same long style as longDateFormatter, but the zone lets it format an Instant directly.
     */
    private val longZonedDateFormatter by lazy(mode = LazyThreadSafetyMode.NONE) {
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.LONG)
            .withZone(zone)
    }

    private val shortDateFormatter by lazy(mode = LazyThreadSafetyMode.NONE) {
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.SHORT)
            .withZone(zone)
    }

    private val shortTimeFormatter by lazy(mode = LazyThreadSafetyMode.NONE) {
        DateTimeFormatter
            .ofLocalizedTime(FormatStyle.SHORT)
            .withZone(zone)
    }

    /**
     * Accepts only the ISO yyyy-MM-dd form, which toIsoDate writes. Any failure is logged and
     * replaced by today's date, so callers never see an exception but cannot tell a bad value from
     * today.
     */
    fun parseDate(value: String): LocalDate {
        return try {
            LocalDate.parse(value)
        } catch (e: Exception) {
            Timber.e(e, "value:%s couldn't be parsed to DateTime.", value)
            LocalDate.now()
        }
    }

    fun formatLongDate(date: LocalDate): String {
        return longDateFormatter.format(date)
    }

    /**
     * The argument is seconds since the epoch, and toLong truncates any fraction. For example, 90
     * minutes ago gives hours 1 and days 0, so the hour string gets 1. Twenty days ago gives 20 /
     * 7 = 2 weeks.
     */
    fun formatElapsedSeconds(seconds: Number): String {
        val then = Instant.ofEpochSecond(seconds.toLong())
        val now = Instant.now()

        return when {
            // An instant equal to or after now shows zero minutes rather than a negative count.
            now.isAfter(then).not() -> AppContext.getInstance().resources.getString(R.string.time_abbr_minute, 0)
            else -> {
                val hours = ChronoUnit.HOURS.between(then, now)
                val days = ChronoUnit.DAYS.between(then, now)
                when {
                    hours == 0L -> {
                        val minutes = ChronoUnit.MINUTES.between(then, now)
                        AppContext.getInstance().resources.getString(R.string.time_abbr_minute, minutes)
                    }

                    days == 0L -> AppContext.getInstance().resources.getString(R.string.time_abbr_hour, hours)
                    days <= 7L -> AppContext.getInstance().resources.getString(R.string.time_abbr_day, days)
                    else -> {
                        val weeks = days / 7
                        AppContext.getInstance().resources.getString(R.string.time_abbr_week, weeks)
                    }
                }
            }
        }
    }

    /**
     * The Z pattern letter appends the zone offset without a colon, for example +0100.
     */
    fun formatEpochMillis(time: Long): String {
        return isoFormatter.format(Instant.ofEpochMilli(time))
    }

    /**
     * Returns exactly two elements, both in the captured zone: index 0 is the long date or an
     * empty string, and index 1 is the short time.
     */
    fun formatDateTimeParts(date: Instant): Array<String> {
        val dateTime = date.atZone(zone)
        val now = LocalDate.now()
        // The date part stays empty when the instant falls on today
        val prefix =
            if (dateTime.year != now.year || dateTime.monthValue != now.monthValue || dateTime.dayOfMonth != now.dayOfMonth) {
                longZonedDateFormatter.format(date)
            } else ""
        val dateTimeString = shortTimeFormatter.format(date)
        return arrayOf(prefix, dateTimeString)
    }

    fun formatTimeAgo(
        date: Instant,
        roundToFiveMinutes: Boolean,
        userProfileDistanceMeters: Int,
    ): String {
        val now = Instant.now()
        return when {
            now.isAfter(date).not() -> {
                AppContext.getInstance().resources.getString(R.string.time_nearby_now)
            }

            // Only when rounding is requested and the distance is nonzero does the distance
            // replace the time text, with the unit resource chosen by the current unit system. A
            // zero distance falls through to the elapsed-time text.
            roundToFiveMinutes && userProfileDistanceMeters != 0 -> {
                if (UnitSystemHolder.unitSystem == UnitSystem.Imperial) {
                    val yards = AppContext.getInstance().resources.getString(R.string.unit_abbr_yard, userProfileDistanceMeters)
                    AppContext.getInstance().resources.getString(R.string.userprofile_nearbynow_title_base, yards)
                } else {
                    val metres = AppContext.getInstance().resources.getString(R.string.unit_abbr_metre, userProfileDistanceMeters)
                    AppContext.getInstance().resources.getString(R.string.userprofile_nearbynow_title_base, metres)
                }
            }

            else -> {
                // Each count is truncated separately, so 1 hour 59 minutes gives minutes 119 and
                // hours 1.
                val minutes = ChronoUnit.MINUTES.between(date, now).toInt()
                val hours = ChronoUnit.HOURS.between(date, now).toInt()
                val days = ChronoUnit.DAYS.between(date, now).toInt()
                val weeks = days / 7
                val timeAgo = when {
                    // In rounding mode anything under five minutes reads as the now text. Longer
                    // spans use plurals, with the count passed both to pick the plural form and as
                    // the format argument.
                    roundToFiveMinutes -> when {
                        minutes < 5 -> AppContext.getInstance().resources.getString(R.string.time_nearby_now)

                        hours == 0 -> AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_mins, minutes, minutes)
                            .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }

                        days == 0 -> AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_hours, hours, hours)
                            .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }

                        days <= 7 -> AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_days, days, days)
                            .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }

                        else -> AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_weeks, weeks, weeks)
                            .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }
                    }

                    else -> when {
                        // Without rounding, abbreviated non-plural unit strings are used, each
                        // wrapped in the ago resource.
                        hours == 0 -> {
                            AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_mins, minutes, minutes)
                                .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }
                        }

                        days == 0 -> {
                            AppContext.getInstance().resources.getString(R.string.time_abbr_hour, hours)
                                .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }
                        }

                        days <= 7 -> {
                            AppContext.getInstance().resources.getString(R.string.time_abbr_day, days)
                                .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }
                        }

                        else -> {
                            AppContext.getInstance().resources.getString(R.string.time_abbr_week, weeks)
                                .let { AppContext.getInstance().resources.getString(R.string.time_abbr_ago, it) }
                        }
                    }
                }
                timeAgo
            }
        }
    }

    /**
     * Like the other formatters, a future or current instant is shown as zero minutes.
     */
    fun formatLastSeen(
        date: Instant,
        forFriendList: Boolean,
    ): String {
        val now = Instant.now()
        // The chosen text receives the duration string as its argument.
        val stringId = if (forFriendList) {
            R.string.map_zoom_last_seen_text
        } else {
            R.string.map_zoom_note_posted_text
        }
        if (!now.isAfter(date)) {
            return AppContext.getInstance().resources.getString(stringId, AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_mins, 0, 0))
        }

        val minutes = ChronoUnit.MINUTES.between(date, now).toInt()
        val hours = ChronoUnit.HOURS.between(date, now).toInt()
        val days = ChronoUnit.DAYS.between(date, now).toInt()
        val weeks = days / 7

        // Same thresholds as formatElapsedSeconds: 3 days 5 hours gives hours 77 and days 3, so
        // the days plural with 3 is used.
        val lastSeen = when {
            hours == 0 -> {
                AppContext.getInstance().resources.getQuantityString(
                    R.plurals.time_x_mins,
                    minutes,
                    minutes,
                ).let { AppContext.getInstance().resources.getString(stringId, it) }
            }

            days == 0 -> {
                AppContext.getInstance().resources.getQuantityString(
                    R.plurals.time_x_hours,
                    hours,
                    hours,
                ).let { AppContext.getInstance().resources.getString(stringId, it) }
            }

            days <= 7 -> {
                AppContext.getInstance().resources.getQuantityString(R.plurals.time_x_days, days, days)
                    .let { AppContext.getInstance().resources.getString(stringId, it) }
            }

            else -> {
                AppContext.getInstance().resources.getQuantityString(
                    R.plurals.time_x_weeks,
                    weeks,
                    weeks,
                ).let { AppContext.getInstance().resources.getString(stringId, it) }
            }
        }
        return lastSeen
    }

    /**
     * LocalDate.toString yields ISO-8601 text, which parseDate reads back.
     */
    fun toIsoDate(date: LocalDate): String {
        return date.toString()
    }

    /**
     * Evaluated once, so a later change of the device default zone does not reach these
     * formatters.
     */
    private val zone: ZoneId = ZoneId.systemDefault()
}
