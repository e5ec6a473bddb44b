package prediction

import api.Locations
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a city search (`GET api3/citiesprediction`): the cities matching the task's text, or the
 * ones near its position when the text is empty, in [countryCode] (null: the device's country).
 * The result goes to the task's listener on the caller's dispatcher.
 */
class CityPredictionCoroutine(
    private val task: CityPredictionTask,
    private val countryCode: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val query = task.input?.takeIf { it.isNotBlank() }
        val cities = withContext(Dispatchers.IO) {
            MyRetrofit.api.searchCities(query, task.latitude, task.longitude, countryCode ?: Locations.getCountryCode())
        }
        task.listener.onCitiesLoaded(cities)
    }
}
