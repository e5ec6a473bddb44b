/*
 * Opens a full-screen map on the place where a saved or hyperlocal item was seen, finding the item
 * by its uri in Realm. onCreate reads the launch extras and loads location, instant and dejavu. It
 * fills the title and last-seen labels, and for "djv" items it either lists the stored encounters
 * or launches ProfileFetchCoroutine. onStart requests the map, and onMapReady centres it and plays
 * a circular reveal from the tap point. showLocation moves the single marker, the circle and the
 * camera, and does nothing until map is set.
 */
package de.tallator.bibflirt.ui.map

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.base.BaseActivity
import de.tallator.bibflirt.databinding.MapZoomBinding
import app.binding.SharedInterestBinding
import app.core.AppContextHolder
import app.core.DebouncedClickListener
import app.core.RealmHolder
import app.core.TimeFormatter
import app.core.ToastFactory
import app.core.finishTask
import app.event.ImageLoaders
import logging.AppLog
import app.mapzoom.ProfileFetchCoroutine
import app.core.PriceFormatter
import app.transition.ViewHelper
import app.ui.ItemHighlighter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperLocation
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.dpToPx
import io.realm.RealmList
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * Implements the zoomed-in map UI. It will show the map and other things depending
 * on if the item is dejavu or flirt.
 */
class MapZoomActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Shared Realm instance used for both uri lookups in onCreate.
     */
    @JvmField val realm = RealmHolder.realm
    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val binding: MapZoomBinding by lazy { MapZoomBinding.inflate(layoutInflater) }

    private var location: ModelHyperLocation? = null
    private var encounters: RealmList<ModelEncounter>? = null
    private var instant: Instant? = null
    /**
     * The first showLocation call jumps the camera and later calls animate it, so the map opens
     * already centred.
     */
    private var isFirstCameraMove = true
    /**
     * The marker and the circle are each created once and then only moved.
     */
    private var locationMarker: Marker? = null
    private var radiusCircle: Circle? = null

    /**
     * Centre of the circular reveal, read from the extras; a missing key reads as 0.
     */
    @JvmField var clickOriginX = 0
    @JvmField var clickOriginY = 0
    /**
     * Fallback centre for a dejavu without encounters; onMapReady treats 0.0 in either coordinate
     * as absent.
     */
    private var mapLat = 0.0
    private var mapLng = 0.0
    /**
     * Expected to be "djv" or "flirt"; any other value takes the finishing branches in onCreate.
     */
    private var itemType: String? = null
    private var isDejavu = false

    /**
     * Stays null until onMapReady.
     */
    private var map: GoogleMap? = null

    /**
     * Assigned only when the looked-up item carries a dejavu, and read only on the "djv" paths.
     */
    private lateinit var dejavu: ModelHyperDejavu
    /**
     * The encounter row that is highlighted now; clicks move the highlight from it to the tapped
     * row.
     */
    private var selectedView: TextView? = null


    /**
     * Resolves the item from the intent, binds the labels and the encounter rows, and hides the
     * root until onMapReady reveals it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, with a transparent status bar over the map.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.enterTransition = null
        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
        setContentView(binding.root)

        // Extract bundle and determine what we were passed
        val extras = this.intent.extras
        if (extras == null) {
            AppLog.d("why null?")
            finish()
            return
        }

        clickOriginX = extras.getInt("click_origin_x")
        clickOriginY = extras.getInt("click_origin_y")
        mapLat = extras.getDouble("map_lat")
        mapLng = extras.getDouble("map_lng")
        val uri = extras.getString("uri")

        // Without a uri there is nothing to look up, so the error is logged, a generic error toast
        // is shown and the activity closes.
        if (uri.isNullOrEmpty()) {
            val e = FatalException("uri is null")
            AppLog.c(null, e)
            ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_error)).show()
            finish()
            return
        }

        // The flag selects which Realm class is searched; findFirst yields the first object whose
        // uri matches, or null.
        val isFromMyNotes = this.intent.getBooleanExtra("is_from_my_notes", false)
        if (isFromMyNotes) {
            val modelMyFlirtsItem = realm.where(ModelMyFlirtsItem::class.java).equalTo("uri", uri).findFirst()
            if (modelMyFlirtsItem == null) {
                val e = FatalException("modelMyFlirtsItem is null")
                AppLog.c(null, e)
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_error)).show()
                finish()
                return
            }

            if (modelMyFlirtsItem.dejavu != null) {
                dejavu = modelMyFlirtsItem.dejavu!!
            }
            location = modelMyFlirtsItem.location
            instant = modelMyFlirtsItem.instant
        } else {
            // A hyperlocal item that is not found closes the activity without a toast, unlike the
            // saved-item branch.
            val modelHyperItemBase = realm.where(ModelHyperItemBase::class.java).equalTo("uri", uri).findFirst()
            if (modelHyperItemBase == null) {
                finish()
                return
            }

            if (modelHyperItemBase.dejavu != null) {
                dejavu = modelHyperItemBase.dejavu!!
            }
            location = modelHyperItemBase.location
            instant = modelHyperItemBase.instant
        }

        // Detect item type
        itemType = extras.getString("item_type", "")
        isDejavu = (itemType == "djv")

        // Init some views
        if (itemType == "djv") {
            // For a dejavu the labels show its last-seen location and time; formatZoomLastSeen
            // gets true here and false for flirts.
            binding.locationNameTv.text = dejavu.last_seen_location!!.title
            binding.lastSeenTv.text = TimeFormatter.formatZoomLastSeen(dejavu.lastSeen, true)
        } else if (itemType == "flirt") {
            // Flirts have no "near" label, so the location name is pushed down by a 25 dp top
            // margin instead.
            binding.nearTv.visibility = View.GONE
            (binding.locationNameTv.layoutParams as RelativeLayout.LayoutParams).setMargins(0, 25.dpToPx().toInt(), 0, 0)

            binding.lastSeenTv.text = TimeFormatter.formatZoomLastSeen(this.instant!!, false)
            binding.locationNameTv.text = location!!.title
        } else {
            // The type is unknown here; onCreate still runs to its end after finish().
            AppLog.d("itemType is %s instead of %s", itemType, "djv")
            finish()
        }

        // Then we show encounters automatically available if it's dejavu
        if (itemType == "djv") {
            // Encounters come only from the dejavu; for flirts the field stays null.
            encounters = dejavu.encounters

            // No encounters stored yet, so start a coroutine for this user
            if (encounters!!.isEmpty()) {
                val userIdToFetch = dejavu.user_id
                // No stored encounters: a coroutine fetches the profile for this user, bound to
                // lifecycleScope so it is cancelled with the activity, and its errors go to
                // reportingHandler.
                lifecycleScope.launch(
                    ExceptionHandlers.reportingHandler,
                    block = ProfileFetchCoroutine(userIdToFetch, this@MapZoomActivity, null)
                )
            } else {
                showEncounters()
            }
        } else if (itemType == "flirt") {
            // Flirts have no encounter list, so the row container is hidden.
            binding.locationsView.visibility = View.GONE
        } else {
            AppLog.d("itemType is %s instead of %s", itemType, "djv")
        }

        // Both animations do not move, so the system transition is not seen; the root stays
        // invisible until the reveal in onMapReady.
        overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move)
        binding.root.visibility = View.INVISIBLE
        // A tap on the background or on the close button ends the task; the debounced listener
        // filters repeated taps.
        binding.root.setOnClickListener(DebouncedClickListener { finishTask(this@MapZoomActivity) })
        binding.closeBtn.setOnClickListener(DebouncedClickListener { finishTask(this@MapZoomActivity) })
    }

    /**
     * If dejavu, the first encounter will be shown as center
     * Otherwise, location will be shown as center
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // Stored so that showLocation, including calls from encounter clicks, can reach the map.
        map = googleMap

        // All gestures are turned off and only zoom and scroll are enabled again, so rotate and
        // tilt stay off.
        googleMap.uiSettings.setAllGesturesEnabled(false)

        googleMap.uiSettings.isZoomGesturesEnabled = true
        googleMap.uiSettings.isScrollGesturesEnabled = true

        // If this view is being shown for dejavu, then get location from encounters
        var latLng: LatLng?
        latLng = if (isDejavu && encounters != null && !encounters!!.isEmpty()) {
            LatLng(encounters!![0]!!.position!!.lat, encounters!![0]!!.position!!.lon)
        } else if (isDejavu && mapLat != 0.0 && mapLng != 0.0) {
            LatLng(mapLat, mapLng)
        } else if (!isDejavu) {
            LatLng(location!!.latitude, location!!.longitude)
        } else {
            null
        }

        if (latLng == null) {
            // Log if there is a serious problem
            AppLog.d("what now?")
        }

        if (latLng != null) {
            showLocation(latLng)
        }

        // Posted so the reveal starts once the root is attached and laid out; createCircularReveal
        // fails on a detached view.
        binding.root.post {
            // Shown, then revealed from 24 dp to the larger screen side over 500 ms, centred on the click origin.
            binding.root.visibility = View.VISIBLE
            // The end radius is the larger screen side, e.g. 2340 px on a 1080x2340 screen, so the
            // circle covers the whole screen from any tap point.
            val max = Math.max(PriceFormatter.getScreenHeight(), PriceFormatter.getScreenWidth()).toFloat()
            ViewAnimationUtils.createCircularReveal(binding.root, clickOriginX, clickOriginY, 24.dpToPx(), max).apply { duration = 500L }.start()
        }
    }

    /**
     * Runs on every start, so onMapReady and its reveal run again when the activity comes back to
     * the foreground.
     */
    override fun onStart() {
        super.onStart()
        val mapFragment = this.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Fills locationsView with one row per distinct encounter id, selects the first row shown and
     * wires each row to re-centre the map and relabel the header. Before onMapReady the
     * showLocation calls return at once.
     */
    fun showEncounters() {
        // Show total number of encounters
        val encountersSize = encounters!!.size

        if (encountersSize > 0) {
            // The plural form is chosen by the raw count, duplicates included.
            binding.crossedAtTv.text = resources.getQuantityString(R.plurals.map_zoom_crossed_paths_count, encountersSize, encountersSize)
        }

        // Inflate a view for all encounters
        var isFirst = true
        var i = 0
        // Only the last entry of each id is kept: ids [a, b, a] skip index 0, then show b and a,
        // in that order.
        while (i < encountersSize) {
            val currentEncounter = encounters!![i]

            // Skip this encounter if a later one has the same id
            var broken = false
            for (j in i + 1 until encountersSize) {
                if (currentEncounter!!.id == encounters!![j]!!.id) {
                    broken = true
                    break
                }
            }

            if (broken) {
                i++
                continue
            }

            val sharedInterestBinding = SharedInterestBinding.inflate(layoutInflater, binding.locationsView)

            val textView = sharedInterestBinding.text
            val imageView = sharedInterestBinding.image

            imageView.visibility = View.GONE
            // Puts the marker drawable above the text; the row's image view is hidden instead.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.shape_location_marker, 0, 0) // start, top, end, bottom
            textView.compoundDrawablePadding = 5.dpToPx().toInt()

            // Just use the first part of location name
            var locationToShow = currentEncounter!!.title
            val index = locationToShow.indexOf(',')

            if (index != -1) {
                locationToShow = locationToShow.substring(0, index)
            }

            // Text could be too much, so limit
            if (currentEncounter.frequency in 2..5) {
                locationToShow = locationToShow + " (" + currentEncounter.frequency + ")"
            } else if (currentEncounter.frequency > 5) {
                locationToShow = "$locationToShow (5+)"
            }

            textView.text = locationToShow
            // The first row shown starts selected and asks for the map to centre on it.
            if (isFirst) {
                selectedView = textView
                textView.setActivated(true)
                ItemHighlighter.highlight(textView)
                showLocation(LatLng(currentEncounter.position!!.lat, currentEncounter.position!!.lon))
                isFirst = false
            }

            // A click moves the highlight from the previous row to this one, centres the map on
            // this encounter and shows its name and date in the header.
            textView.setOnClickListener(DebouncedClickListener {
                val previousView = selectedView
                if (previousView != null) {
                    previousView.isActivated = false
                    ItemHighlighter.unhighlight(previousView)
                }
                textView.setActivated(true)
                ItemHighlighter.highlight(textView)
                selectedView = textView

                showLocation(LatLng(currentEncounter.position!!.lat, currentEncounter.position!!.lon))
                // Same trimming at the first comma as the row label, without the frequency suffix.
                var locationNameCopy: String? = currentEncounter.title
                val i1 = locationNameCopy!!.indexOf(',')

                if (i1 != -1) {
                    locationNameCopy = locationNameCopy.substring(0, i1)
                }

                // Set last seen
                val formattedTime = TimeFormatter.formatZoomLastSeen(Instant.ofEpochSecond(currentEncounter.date), isDejavu)
                binding.locationNameTv.text = locationNameCopy
                binding.lastSeenTv.text = formattedTime
                ViewHelper.animate(binding.root, null)
            })

            i++
        }
    }

    /**
     * Puts the marker and the circle on center and moves the camera there at zoom 15. Before
     * onMapReady sets map it returns without effect.
     */
    private fun showLocation(center: LatLng) {
        if (map == null) {
            return
        }

        if (locationMarker == null) {
            locationMarker = map!!.addMarker(MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker_24dp)))
        } else {
            locationMarker!!.position = center
        }

        if (radiusCircle == null) {
            // Google Maps reads the radius in metres, so the circle marks 150 m around the point.
            val circleOptions = CircleOptions()
                .radius(150.0)
                .center(center)

            // The theme colour is resolved with white as the fallback, and check throws
            // IllegalStateException whenever the result equals white.
            val colorPrimary = ImageLoaders.resolveColor(this, R.attr.colorPrimary, Color.WHITE)
            check(colorPrimary != Color.WHITE) { "colorPrimary could not be loaded" }

            radiusCircle = map!!.addCircle(circleOptions
                .strokeColor(colorPrimary)
                .strokeWidth(2f)
                .fillColor(ContextCompat.getColor(this, R.color.colorPrimary_alpha_25)))
        } else {
            radiusCircle!!.center = center
        }

        // The first camera move is instant, later ones are animated
        if (isFirstCameraMove) {
            isFirstCameraMove = false
            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15f))
        } else {
            map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 15f))
        }
    }

    companion object {
        const val NO_VALUE = 0

        /** The map's zoom level around the shown place. */
        const val DEFAULT_ZOOM = 15

    }
}
