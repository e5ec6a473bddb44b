/*
 * Maps raw keys for hair colour, eye colour and body art to localized labels taken from app
 * resources.
 */
package de.tallator.bibflirt.models

import androidx.collection.arrayMapOf

import app.core.AppContextHolder

import de.tallator.bibflirt.R

/**
 * All three maps are filled on first access to the object, so AppContextHolder must hold a context
 * by then; the labels keep the locale of that moment.
 */
object Translations {
    /**
     * Keys are raw values, and get returns null for any key not listed.
     */
    val hair = arrayMapOf(
        "blond" to AppContextHolder.getContext().resources.getString(R.string.hair_color_blond),
        "brown" to AppContextHolder.getContext().resources.getString(R.string.hair_color_brown),
        "black" to AppContextHolder.getContext().resources.getString(R.string.hair_color_black),
        "red" to AppContextHolder.getContext().resources.getString(R.string.hair_color_red),
    )

    /**
     * A key such as "brown" also appears in hair with a different label, so choose the map by
     * attribute.
     */
    val eyes = arrayMapOf(
        "blue" to AppContextHolder.getContext().resources.getString(R.string.eye_color_blue),
        "green" to AppContextHolder.getContext().resources.getString(R.string.eye_color_green),
        "brown" to AppContextHolder.getContext().resources.getString(R.string.eye_color_brown),
        "grey" to AppContextHolder.getContext().resources.getString(R.string.eye_color_grey),
        "black" to AppContextHolder.getContext().resources.getString(R.string.eye_color_black),
    )

    val bodyarts = arrayMapOf(
        "beard" to AppContextHolder.getContext().resources.getString(R.string.bodyart_beard),
        "glasses" to AppContextHolder.getContext().resources.getString(R.string.bodyart_glasses),
        "piercing" to AppContextHolder.getContext().resources.getString(R.string.bodyart_piercing),
        "tattoo" to AppContextHolder.getContext().resources.getString(R.string.bodyart_tattoo),
    )

}
