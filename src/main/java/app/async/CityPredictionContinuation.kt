/*
 * Runs a city search with the task's query, coordinates and country, then passes the results to
 * its listener.
 */
package app.async

import de.tallator.bibflirt.network.MyRetrofit

suspend fun CityPredictionTask.fetchCities() {
    val result = MyRetrofit.api.searchCities(query,latitude,longitude,countryCode)
    listener.onCitiesLoaded(result)
}
