/*
 * Converts between Sex, its strings and integer codes, and picks text from two-entry arrays.
 */
@file:JvmName("SexKt")

package de.tallator.bibflirt.models

import android.content.Context

import de.tallator.bibflirt.R

/**
 * Only female takes index 0; male, both and undefined all take index 1.
 */
fun Array<String>.bySex(sex: Sex): String {
    return if (sex == Sex.female) {
        this[0]
    } else {
        this[1]
    }
}

fun toSex(sex: String?): Sex {
    return when (sex) {
        "male" -> Sex.male
        "female" -> Sex.female
        "both" -> Sex.both
        else -> Sex.undefined
    }
}

/**
 * Unlike toSex, "both" and null both yield an empty string here.
 */
fun toSexTrans(sex: String?, context: Context): String {
    return if (sex == "male") {
        context.resources.getString(R.string.fragment_compose_male)
    } else if (sex == "female") {
        context.resources.getString(R.string.fragment_compose_female)
    } else {
        ""
    }
}

fun Array<String>.bySex(sex: Sex, vararg formatArgs: Any?): String {
    return String.format(this.bySex(sex), *formatArgs)
}

/**
 * Codes outside 0 to 3 throw ArrayIndexOutOfBoundsException; for example, 2 gives male.
 */
fun toSex(sex: Int): Sex {
    return Sex.values()[sex]
}
