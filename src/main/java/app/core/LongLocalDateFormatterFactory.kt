/*
 * Builds a long localized date formatter pinned to the system zone, so it can format Instants.
 */
package app.core

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object LongLocalDateFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.LONG)
            .withZone(TimeFormatter.systemZone)
}
