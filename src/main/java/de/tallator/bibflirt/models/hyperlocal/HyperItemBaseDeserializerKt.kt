/*
 * Regexes that strip extra spaces and collapse runs of blank lines.
 */
@file:JvmName("HyperItemBaseDeserializerKt")

package de.tallator.bibflirt.models.hyperlocal

val REGEX_WHITESPACE = Regex("(?m)(^ *| +(?= |$))")
val REGEX_MULTILINE = Regex("(?m)^$([\r\n]+?)(^$[\r\n]+?^)+")
