/*
 * Holds a single mutable reply text, which is null until assigned.
 */
package de.tallator.bibflirt.models

class ModelLantaRia {
    var reply_text: String? = null
}
