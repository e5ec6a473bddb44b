/*
 * Two unit systems, imperial and metric, as plain enum constants.
 */
package de.tallator.bibflirt.utils

enum class Measurement {
    Imperial, Metric
}
