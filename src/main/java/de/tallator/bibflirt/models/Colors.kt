/*
 * Maps hair and eye color keys to localized labels, read from an injected Context's string
 * resources when the object first initializes. Labels therefore reflect the locale at that moment.
 * @JvmStatic lets Java callers reach both maps as static fields.
 */
package de.tallator.bibflirt.models

import android.content.Context
import androidx.collection.arrayMapOf
import de.tallator.bibflirt.R
import org.koin.core.KoinComponent
import org.koin.core.inject

object Colors : KoinComponent {
	private val context: Context by inject()
	@JvmStatic
	val hair = arrayMapOf(
			"blond" to context.getString(R.string.hair_color_blond),
			"brown" to context.getString(R.string.hair_color_brown),
			"black" to context.getString(R.string.hair_color_black),
			"red" to context.getString(R.string.hair_color_red)
	)
	@JvmStatic
	val eyes = arrayMapOf(
			"blue" to context.getString(R.string.eye_color_blue),
			"green" to context.getString(R.string.eye_color_green),
			"brown" to context.getString(R.string.eye_color_brown),
			"grey" to context.getString(R.string.eye_color_grey),
			"black" to context.getString(R.string.eye_color_black)
	)
}
