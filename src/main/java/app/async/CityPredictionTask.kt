/*
 * Holds the inputs of one city search and the listener that receives its results. The country code
 * is read once when the task is built; the query and coordinates are set afterwards. The stored
 * job handle lets a caller track the running request.
 */
package app.async

import api.Locations
import de.tallator.bibflirt.models.ModelCity
import kotlinx.coroutines.Job as r1

class CityPredictionTask(val listener: CityListener) {
    val countryCode: String?
    var query: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var request: r1? = null

    interface CityListener {
        fun onCitiesLoaded(cities: List<ModelCity>)
    }

    init {
        countryCode = Locations.getCountryCode()
    }
}
