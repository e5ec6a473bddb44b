/*
 * Lets the user pick a place from search results near the last known location, and returns it as a
 * ModelCity. Typing into the input field schedules debounced searches. loadPlaces writes the query
 * and flags into one reused PlaceSearchParams and launches the request in lifecycleScope. The
 * response comes back through onLocationsLoaded, which this activity implements, and fills a list
 * that can end in a footer for loading more results. Tapping a result sets the result intent and
 * finishes; searchQuery survives recreation through the generated state saver.
 */
package de.tallator.bibflirt.ui.places

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.async.ExceptionHandlers
import app.base.BaseActivity
import app.binding.ActivityPlacePickerBinding
import app.binding.PlacePickerItemBindings.Footer as FrameContainerBinding
import app.binding.PlacePickerItemBindings.Item as ItemBoostBinding
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.AppUtils
import app.core.DebouncedClickListener2
import app.core.MainHandlers
import app.core.ToastFactory
import app.core.hideKeyboard
import logging.AppLog
import app.ui.animation.DialogButtonListener
import api.Locations
import com.evernote.android.state.State
import com.google.android.material.appbar.MaterialToolbar
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelSearchLocation
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlacePickerActivity : BaseActivity(), PlaceSearchParams.PlaceSearchCallback {
    /**
     * Inflated on first access. Each required child is looked up in turn, and missingId is
     * advanced before each lookup so the exception names the view that failed; for example, if the
     * progress bar is absent, missingId is R.id.progress when the throw is reached.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_place_picker, null, false)
        var missingId = R.id.clearIv
        val clearIv = ViewBindings.findChildViewById<ImageView>(view, R.id.clearIv)
        if (clearIv != null) {
            missingId = R.id.inputEt
            val inputEt = ViewBindings.findChildViewById<EditText>(view, R.id.inputEt)
            if (inputEt != null) {
                missingId = R.id.progress
                val progress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress)
                if (progress != null) {
                    missingId = R.id.recyclerView
                    val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                    if (recyclerView != null) {
                        missingId = R.id.toolbar
                        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar)
                        if (toolbar != null) {
                            return@lazy ActivityPlacePickerBinding(view as ConstraintLayout, clearIv, inputEt, progress, recyclerView, toolbar)
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
    private val adapter = ResultsAdapter()
    /**
     * One instance serves every search with this activity as its callback, so each loadPlaces call
     * overwrites the previous search's fields.
     */
    private val searchTask = PlaceSearchParams(this)

    private var locationPromptShown = false

    /**
     * Cancels a running search and starts a new one around the last known location.
     */
    fun loadPlaces(query: String?, append: Boolean) {
        binding.progress.visibility = View.VISIBLE
        // Cancelling the earlier request keeps an older response from arriving after a newer one
        // and replacing its results.
        searchTask.job?.cancel()
        val currentLocation = Locations.lastLocation

        // With no known location, the coordinates keep their previous values, which are null
        // before the first fix.
        if(currentLocation != null) searchTask.latitude = currentLocation.latitude
        if(currentLocation != null) searchTask.longitude = currentLocation.longitude

        searchTask.append = append
        searchTask.query = query
        // Main.immediate starts the body at once on the main thread, so the search fields are read
        // before a later call can change them. Failures hide the progress bar, and then no
        // callback is made.
        searchTask.job = lifecycleScope.launch(ExceptionHandlers.ignoringHandler + Dispatchers.Main.immediate) {
            val apiResponse = try {
                MyRetrofit.api.searchLocation(
                    searchTask.query,
                    searchTask.latitude,
                    searchTask.longitude,
                    if(searchTask.append) 1 else 0
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled job stops, instead of being handled
                // like a failed request.
                if (e is CancellationException) throw e
                binding.progress.visibility = View.GONE
                return@launch
            }
            // The callback is this activity, so this runs onLocationsLoaded with the append flag
            // that the search was started with.
            searchTask.callback.onLocationsLoaded(apiResponse,searchTask.append)
        }
    }


    override fun onLocationsLoaded(model: ModelSearchLocation,append: Boolean) {
        binding.progress.visibility = View.GONE
        // The adapter is attached only when the first results arrive, so the list shows nothing
        // until then.
        binding.recyclerView.let {
            if(it.adapter == null) it.adapter = adapter
        }

        // A fresh search replaces the list; an appended search adds its results after the existing
        // ones.
        if(!append) adapter.results.clear()

        adapter.results.addAll(model.results)
        // Controls whether the footer row is counted and shown by the adapter.
        adapter.hasMore = model.extended_available

        adapter.notifyDataSetChanged()

    }

    @SuppressLint("MissingPermission", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener(DialogButtonListener(this, 5))

        // Emptying the field makes the watcher see an empty term, which loads the default list at
        // once.
        binding.clearIv.setOnClickListener(DebouncedClickListener2 {
            binding.inputEt.setText("")
        })

        // Touching the list hides the keyboard; false leaves the touch to the list.
        binding.recyclerView.setOnTouchListener { _, _ -> this@PlacePickerActivity.hideKeyboard(); false }

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Leading and trailing spaces are trimmed, so "  ab " searches for "ab" and a
                // field holding only spaces counts as empty.
                searchQuery = s.toString().trim()
                val term = searchQuery

                // Two or more characters are debounced. Each change clears every pending callback
                // and message on the shared main handler; two or more characters then schedule the
                // search 200 ms later. A single character loads nothing and keeps the current list.
                val handler = MainHandlers.mainHandler
                handler.removeCallbacksAndMessages(null)
                if (term.length >= 2) {
                    handler.postDelayed({
                        // The delayed search is skipped if the activity is already finishing when
                        // the 200 ms pass.
                        if(!isFinishing) loadPlaces(term,false)
                    }, 200) // Artificial debouncing delay
                } else if (term.isEmpty()) {
                    loadPlaces(null,false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        binding.inputEt.addTextChangedListener(watcher)
        // Kept so that onDestroy can detach the same watcher instance.
        inputWatcher = watcher

        // Shows the location toast and permission request only once per activity instance, and
        // only while location permission is missing.
        if(!PriceFormatter.instance.hasLocationPermissions() && !locationPromptShown) {

            locationPromptShown = true
            val text = AppContextHolder.application.resources.getText(R.string.activity_compose_activate_location)
            ToastFactory.makeToast(Toast.LENGTH_SHORT,text).show()
            AppUtils.requestLocationPermissions2(this,true)
        }
    }

    /** Called before destruction */
    override fun onDestroy() {
        binding.inputEt.removeTextChangedListener(inputWatcher)
        super.onDestroy()
    }

    /** Called when becoming visible */
    override fun onStart() {
        super.onStart()
        // The default list is loaded only when no search term is set.
        if(searchQuery.isEmpty()) loadPlaces(null,false)
    }

    /** Nested adapter class */
    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.BaseViewHolder>() {

        var results = mutableListOf<ModelSearchLocation.Result>()
        var hasMore = false
        val footerViewType = 1

        override fun getItemCount(): Int {
            // The footer adds one extra row after the results, but only while more results are
            // available.
            return results.size + if(hasMore) 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            // The footer is the row just past the last result. It is reachable only when hasMore
            // is true, because otherwise getItemCount excludes it.
            return if(position == results.size) footerViewType else 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            when(viewType) {
                0 -> {
                    val view = layoutInflater.inflate(R.layout.item_place_picker, parent, false)
                    var missingId = R.id.button
                    val button = ViewBindings.findChildViewById<Button>(view, R.id.button)
                    if (button != null) {
                        missingId = R.id.subtitle
                        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                        if (subtitle != null) {
                            missingId = R.id.title
                            val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                            if (title != null) {
                                return ItemViewHolder(ItemBoostBinding(view as ConstraintLayout, button, subtitle, title, 2))
                            }
                        }
                    }
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                }
                footerViewType -> {
                    val view = layoutInflater.inflate(R.layout.item_place_picker_extended, parent, false)
                    val button = ViewBindings.findChildViewById<Button>(view, R.id.extendBtn)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.extendBtn))
                    return FooterViewHolder(FrameContainerBinding(view as FrameLayout, button, 1))
                }
                else -> error(viewType.toString())
            }
        }

        /** Nested viewHolder class */
        abstract inner class BaseViewHolder(root: ViewGroup) : RecyclerView.ViewHolder(root) {
            /** do nothing */
            open fun bind(position: Int) = Unit
        }

        /** Nested viewHolder class */
        private inner class ItemViewHolder(val binding: ItemBoostBinding) : BaseViewHolder(binding.root) {
            override fun bind(position: Int) {
                // The position is fixed at bind time and is captured by the click listener below
                // for logging.
                val item = results[position]
                binding.title.text = item.title
                binding.subtitle.text = item.subtitle
                binding.button.setOnClickListener(DebouncedClickListener2 {
                    AppLog.log("clicked $position")
                    val selectedEntity = ModelCity(0,item.title,item.title,item.longitude,item.latitude,item.id)
                    // The chosen place is returned under the extra "city", and the activity then
                    // finishes.
                    this@PlacePickerActivity.setResult(Activity.RESULT_OK, Intent().putExtra("city",selectedEntity))
                    finish()
                })
            }
        }

        /** Nested viewHolder class */
        private inner class FooterViewHolder(val binding: FrameContainerBinding) : BaseViewHolder(binding.root) {
            /**
             * The footer's action does not depend on position, so its listener is set once when
             * the holder is created.
             */
            init {
                AppLog.log("footer init")

                binding.extendBtn.setOnClickListener(DebouncedClickListener2 {
                    AppLog.log("footer clicked")
                    // Reloads with the current searchQuery and append set to true, so new results
                    // are added below the existing ones.
                    this@PlacePickerActivity.loadPlaces(searchQuery,true)
                })
            }
        }
    }

    /**
     * Saved and restored across recreation by the generated state saver under "SearchQuery".
     */
    @State
    var searchQuery: String = ""

    private var inputWatcher: TextWatcher? = null

}
