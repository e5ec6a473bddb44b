/*
 * Holds one place search's arguments, its running Job and the callback that receives results;
 * PlacePickerActivity overwrites these fields before each launch.
 */
package de.tallator.bibflirt.ui.places

import de.tallator.bibflirt.models.ModelSearchLocation
import kotlinx.coroutines.Job

class PlaceSearchParams(val callback: PlaceSearchCallback) {
    var query:String? = null
    var append:Boolean = false
    var latitude:Double? = null
    var longitude:Double? = null
    var job: Job? = null

    /** Nested callback interface */
    interface PlaceSearchCallback {
        fun onLocationsLoaded(model: ModelSearchLocation, append: Boolean)
    }
}
