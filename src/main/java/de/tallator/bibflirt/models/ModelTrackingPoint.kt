/*
 * Describes one tracking sample: coordinates, speed, date and optional precision, sealevel,
 * close_uri and country code.
 */
package de.tallator.bibflirt.models

class ModelTrackingPoint(
    val coordinates: Coordinates = Coordinates(),
    val speed: Speed = Speed(),
    var close_uri: String? = null,
    var precision: Int? = null,
    var sealevel: Int? = null,
    var date: String = "",
    var countryCode: String? = null,
) {

    /**
     * Both axes default to NaN, so unset positions differ from 0,0; test them with isNaN.
     */
    class Coordinates(
        var longitude: Double = Double.NaN,
        var latitude: Double = Double.NaN,
    )

    class Speed(
        var value : Int = 0,
        val metric : String = "km/h",
    )

}
