package de.tallator.bibflirt.utils

import android.content.res.Resources

/** This many dp in pixels (rounded down), on the screen's density: 24.dp is 48 at density 2. */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
