package prediction

import de.tallator.bibflirt.models.ModelCity
import kotlinx.coroutines.Job

/**
 * One city search of the city picker: the text and position it runs with, the job running it
 * (cancelled when a newer search starts), and the listener that gets the cities.
 */
class CityPredictionTask(val listener: Listener) {
    var latitude: Double? = null
    var longitude: Double? = null
    var input: String? = null
    lateinit var job: Job

    interface Listener {
        fun onCitiesLoaded(cities: List<ModelCity>)
    }
}
