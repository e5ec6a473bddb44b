/*
 * Builds a long localized date formatter with no zone, suited to LocalDate values.
 */
package app.core

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object LongLocalDateNoZoneFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter
            .ofLocalizedDate(FormatStyle.LONG)
}
