@file:JvmName("TranslationKt")

package de.tallator.bibflirt.models

/**
 * Looks up a translation by exact name, where the first match wins; getTransName gives an empty
 * string when no name matches.
 */
fun List<Translation>.getTransName(searchString: String) : String {
    return this.firstOrNull { it.name == searchString }
        ?.transName ?: ""
}

fun List<Translation>.getTranslation(searchString: String) : Translation? {
    return this.firstOrNull { it.name == searchString }
}
