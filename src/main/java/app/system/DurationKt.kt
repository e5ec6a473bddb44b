package app.system

import java.time.Duration

/**
 * A wrapper for the [Duration.toMillis] API.
 */
fun Duration.durationToMillis(): Long {
    // toMillis throws ArithmeticException when the duration overflows a Long of milliseconds.
    return toMillis()
}
