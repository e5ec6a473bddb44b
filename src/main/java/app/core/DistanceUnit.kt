package app.core

/**
 * Two unit systems for showing distances: imperial or metric.
 */
enum class DistanceUnit {
    Imperial,
    Metric
}
