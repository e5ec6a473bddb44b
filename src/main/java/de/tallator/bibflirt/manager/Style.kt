package de.tallator.bibflirt.manager

/**
 * Names four text styles; no behavior is attached here.
 */
enum class Style {
	LIGHT,
	NORMAL,
	SEMIBOLD,
	GREAT_VIBES
}
