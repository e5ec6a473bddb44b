package de.tallator.bibflirt.utils

/** [value] dp in pixels on the screen's density (see Number.dpToPx). */
fun dpToPx(value: Number): Float = value.dpToPx()

/** [value] sp in pixels, following the user's font scale (see Number.spToPx). */
fun spToPx(value: Number): Float = value.spToPx()
