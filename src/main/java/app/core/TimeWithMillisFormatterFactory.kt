package app.core

import java.time.format.DateTimeFormatter

/**
 * Clock time with milliseconds, for example 14:03:07.250, in the system zone.
 */
object TimeWithMillisFormatterFactory : () -> DateTimeFormatter {
    override fun invoke(): DateTimeFormatter =
        DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
            .withZone(TimeFormatter.systemZone)
}
