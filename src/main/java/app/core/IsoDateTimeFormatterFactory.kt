/*
 * Builds a seconds-precision ISO timestamp formatter with a numeric offset in the system zone.
 */
package app.core

import java.time.format.DateTimeFormatter

object IsoDateTimeFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssZ")
            .withZone(TimeFormatter.systemZone)
}
