package de.tallator.bibflirt.async

/**
 * Kinds of static information page.
 */
enum class Type {
    Imprint,

    Privacy,
    Terms,
    Faq
}
