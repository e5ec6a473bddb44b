/*
 * Holds read-only success and publish flags plus result text, which start as false and null.
 */
package de.tallator.bibflirt.models

class ModelFlirtMessageCreated {
    val success: Boolean = false
    val published: Boolean = false
    val result: String? = null
}
