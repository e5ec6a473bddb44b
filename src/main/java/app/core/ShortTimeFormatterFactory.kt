/*
 * Builds a short localized time formatter in the system zone, which TimeFormatter uses for clock
 * times.
 */
package app.core

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object ShortTimeFormatterFactory : () -> DateTimeFormatter {
    override fun invoke() =
        DateTimeFormatter
            .ofLocalizedTime(FormatStyle.SHORT)
            .withZone(TimeFormatter.systemZone)
}
