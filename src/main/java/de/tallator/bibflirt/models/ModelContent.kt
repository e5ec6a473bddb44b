package de.tallator.bibflirt.models

/**
 * Holds one text value, which is empty when none is given.
 */
class ModelContent (val content: String = "")
