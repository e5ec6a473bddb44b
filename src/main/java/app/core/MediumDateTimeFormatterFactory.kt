/*
 * Builds a medium localized date-and-time formatter in the system zone, which TimeFormatter
 * creates lazily.
 */
package app.core

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object MediumDateTimeFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.MEDIUM)
            .withZone(TimeFormatter.systemZone)
}
