/*
 * Shared base for the compose screens: it holds the lazily inflated binding and the note being
 * composed, receives city changes from compose fragments as their CityUpdatedListener and stores
 * each one on that note, and logs the has_written_a_note analytics event.
 */
package app.renmetra

import android.os.Bundle
import app.analytics.AnalyticsDispatcher
import app.binding.ActivityComposeBinding
import app.ui.base.BaseActivity
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelNotePost
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment
import timber.log.Timber

abstract class BaseComposeActivity : BaseActivity(), ComposeBaseFragment.CityUpdatedListener {

    val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityComposeBinding.inflate(layoutInflater) }

    lateinit var listener: ComposeFragment
    lateinit var fragment: ComposeReconnectFragment
    var note = ModelNotePost()

    fun trackNoteWritten(forGender: String) {
        val params = Bundle()
        // Without a profile id the event carries only for_gender.
        if (profile.hasId()) {
            params.putString("gender", profile.gender)
        }
        params.putString("for_gender", forGender)
        AnalyticsDispatcher.logEvent(this, "has_written_a_note", params)
    }

    override fun onCityUpdated(city: ModelCity) {
        Timber.d("cityUpdate $city")
        note.city = city
    }
}
