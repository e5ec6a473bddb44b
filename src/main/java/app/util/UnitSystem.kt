/*
 * Two measurement systems; declaration order fixes their ordinals.
 */
package app.util

enum class UnitSystem {
    Imperial, Metric
}
