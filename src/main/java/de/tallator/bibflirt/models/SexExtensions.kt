package de.tallator.bibflirt.models

/** The Sex this text names ("male", "female", "both"; anything else is undefined). See toSex(String?). */
fun String?.toSex(): Sex = toSex(this)
