package de.tallator.bibflirt.models

/**
 * Holds a single availability flag.
 */
class ModelAvailable(val available: Boolean)
