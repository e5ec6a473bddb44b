/*
 * Pairs the configured ad places with placement ids by walking the values of both maps side by
 * side, stopping at the shorter one. It stores each pair in the fragment, keyed by the place
 * parsed as an Int.
 */
package de.tallator.bibflirt.ui.main

class FacebookPlacementLoader(private val headless: StreamFragmentHeadless) {
    fun load() {
        val keysIterator = headless.config.ads.fb_ad_places.values.iterator()
        val valuesIterator = headless.config.ads.fb_ad_placements.values.iterator()
        while (keysIterator.hasNext() && valuesIterator.hasNext()) {
            val placeKey = keysIterator.next()
            val placeValue = valuesIterator.next()
            headless.adPlacementIds.put(placeKey.toInt(), placeValue)
        }
    }
}
