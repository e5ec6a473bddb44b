/*
 * Runs a city search for a typed query and the last known location, shows the found cities in the
 * fragment's list, and returns the tapped city to the hosting activity as its result. search
 * forwards to startCityPrediction, which reuses one CityPredictionTask and runs its fetchCities on
 * the lifecycle scope; the task reports back through onCitiesLoaded, which fills the list.
 * onViewCreated has to run before any results arrive, because onCitiesLoaded writes to the
 * lateinit list.
 */
package citysearch

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import app.ui.base.LoggingFragment
import app.core.hideKeyboard
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelCity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prediction.AsyncDefaults
import app.async.CityPredictionTask
import app.async.fetchCities
import api.Locations

class CitySearchFragment : LoggingFragment(R.layout.fragment_search_list),
    AdapterView.OnItemClickListener, CityPredictionTask.CityListener {


    lateinit var list: ListView
    lateinit var adapter: ArrayAdapter<ModelCity>
    lateinit var cityPredictionTask: CityPredictionTask

    fun startCityPrediction(
        input: String? = null,
        loc: Location? = Locations.getLastLocation()
    ) {

        // The task is created once and then reused, so every later search reconfigures this same
        // object.
        if (!::cityPredictionTask.isInitialized) {
            cityPredictionTask = CityPredictionTask(this)
        } else {
            // Cancels the running request of the previous search, so that only the newest query
            // keeps fetching.
            cityPredictionTask.request?.cancel(null)
        }

        // The lambda below captures this local, so it uses the task as it stands at this call.
        val cityPredictionTask = this.cityPredictionTask
        // The default loc is read again on every call; with no known location, both coordinates
        // are null.
        cityPredictionTask.latitude = loc?.latitude
        cityPredictionTask.longitude = loc?.longitude
        cityPredictionTask.query = input

        // The prediction coroutine is started directly on the fragment's lifecycle scope
        cityPredictionTask.request = lifecycleScope.launch(
            context = AsyncDefaults.context + Dispatchers.Main.immediate,
            block = { cityPredictionTask.fetchCities() }
        )
    }

    /** Searches the cities matching [query] (all nearby ones for an empty query); SearchActivity calls this as the user types. */
    fun search(query: String?) = startCityPrediction(query)

    /**
     * A click can only come after onCitiesLoaded has set an adapter, because the list shows no
     * rows before then.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val city = adapter.getItem(position)

        val intent = Intent()
        intent.putExtra("habitation", city)
        activity!!.setResult(Activity.RESULT_OK, intent)
        this.activity!!.finish()
        hideKeyboard(this.activity!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root view must be a ListView, or this cast throws.
        list = view as ListView
        list.divider = null
        list.onItemClickListener = this
    }

    override fun onCitiesLoaded(cities: List<ModelCity>) {
        // The first result creates the adapter and attaches it to the list. Later results replace
        // its rows in place.
        if (!::adapter.isInitialized) {
            adapter = ArrayAdapter(
                this.activity!!,
                R.layout.listfragment_searchhabitation_row,
                cities
            )
            list.adapter = adapter
        } else {
            adapter.clear()
            adapter.addAll(cities)
        }
    }
}
