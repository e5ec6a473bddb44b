/*
 * Builds a short localized date formatter in the system zone, passed to TimeFormatter as a lazy
 * initializer.
 */
package app.core

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object ShortLocalDateFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.SHORT)
            .withZone(TimeFormatter.systemZone)
}
