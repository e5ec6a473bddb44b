/*
 * The declaration order of these values fixes the integer codes 0 to 3 that toSex(Int) reads.
 */
package de.tallator.bibflirt.models

import androidx.annotation.Keep

@Keep
enum class Sex {
    undefined,
    female,
    male,
    both,
}
