package de.tallator.bibflirt.analytics

/** The event parameters naming the sign-in medium (facebook, phone, email …) this text holds. */
fun String?.mediumBundle(): Array<Pair<String, String?>> = arrayOf("medium_name" to this)
