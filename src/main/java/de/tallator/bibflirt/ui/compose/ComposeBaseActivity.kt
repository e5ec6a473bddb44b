/*
 * Provides the shared state and behaviour of the compose screens: the inflated layout binding, the
 * note being written, and nullable references to the reconnect and socialize fragments that
 * subclasses fill in. Fragments report city changes through onCityChanged, which writes straight
 * into note, so subclasses read the city from note when they build the post.
 * ComposeBaseBindingFactory is handed to lazy, so the layout is inflated on the first read of
 * binding rather than at construction. post and fragmentComposeReconnect are aliases with no
 * storage of their own: writing either one replaces note or reconnectFragment.
 */
package de.tallator.bibflirt.ui.compose

import app.analytics2.Analytics
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity as e_2
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseActivity
import com.google.android.material.appbar.MaterialToolbar
import databinding.ComposeBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelNotePost
import logging.AppLog
import androidx.viewbinding.ViewBindings as ViewLookup

/**
 * Base Activity for the compose screens, such as [ComposeSocializeActivity]
 */
abstract class ComposeBaseActivity : BaseActivity(), ComposeBaseFragment.CityUpdatedListener {
    /**
     * Kotlin's lazy runs the factory on first access and then reuses the result; if the factory
     * throws, the next access tries again.
     */
    val binding by lazy(ComposeBaseBindingFactory(this))
    var reconnectFragment: ComposeReconnectFragment? = null
    var socializeFragment: ComposeSocializeFragment? = null

    /**
     * Starts as a default-constructed note; subclasses replace the whole object when restoring
     * from saved state.
     */
    var note = ModelNotePost()

    /** The note being written (the personal-note screen's name for [note]). */
    var post: ModelNotePost
        get() = note
        set(value) {
            note = value
        }

    /** The personal-note screen's name for [reconnectFragment]. */
    var fragmentComposeReconnect: ComposeReconnectFragment?
        get() = reconnectFragment
        set(value) {
            reconnectFragment = value
        }


    /**
     * The user's own gender is added only when profile.hasId() is true, while for_gender is always
     * sent. For example, a profile without an id logs the event with only for_gender.
     */
    fun trackNoteWritten(forGender: String) {
        val bundle = Bundle()
        if (profile.hasId()) {
            bundle.putString("gender", profile.gender)
        }
        bundle.putString("for_gender", forGender)
        Analytics.logEvent(this, "has_written_a_note", bundle)
    }

    /**
     * A null city is stored as-is and clears any city chosen earlier.
     */
    override fun onCityChanged(city: ModelCity?) {
        AppLog.d("cityUpdate $city")
        note.city = city
    }
}

/**
 * Inflates the compose layout and binds its views.
 */
class ComposeBaseBindingFactory(private val activity: e_2):
    Function0<ComposeBinding> {
    /**
     * Each required view is checked in a fixed order, and id is moved forward before each lookup.
     * If titleTv is missing, id is still R.id.titleTv when the code reaches the throw, so the
     * message names the first view that was not found.
     */
    override fun invoke(): ComposeBinding {
        // Inflated without a parent; the caller attaches the root itself, for example through
        // setContentView(binding.root).
        val view = activity.layoutInflater.inflate(R.layout.activity_compose, null, false)
        var id = R.id.continueBtn
        val continueBtn = ViewLookup.findChildViewById(view, R.id.continueBtn) as Button?
        if (continueBtn != null) {
            id = R.id.fragmentContainer
            if (ViewLookup.findChildViewById(view, R.id.fragmentContainer) as FrameLayout? != null) {
                id = R.id.titleTv
                val titleTv = ViewLookup.findChildViewById(view, R.id.titleTv) as TextView?
                if (titleTv != null) {
                    id = R.id.toolbar
                    val toolbar = ViewLookup.findChildViewById(view, R.id.toolbar) as MaterialToolbar?
                    if (toolbar != null) {
                        // The root must be a ConstraintLayout, otherwise this cast throws
                        // ClassCastException.
                        return ComposeBinding(view as ConstraintLayout, continueBtn, titleTv, toolbar)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
