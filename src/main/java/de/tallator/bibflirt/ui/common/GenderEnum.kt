/*
 * Pairs each of two genders with the lowercase string held in value.
 */
package de.tallator.bibflirt.ui.common

import io.realm.internal.Keep

@Keep
enum class GenderEnum(val value: String) {
    FEMALE("female"),
    MALE("male")
}
