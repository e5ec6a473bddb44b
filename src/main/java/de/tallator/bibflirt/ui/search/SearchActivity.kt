/*
 * Lets the user type a query and runs it through a city search fragment placed in the layout's
 * container. Edits are trimmed and debounced through the shared main handler before the fragment's
 * search is called, and the latest query is kept in a state-saved field so the location path can
 * run it again. On create, if coarse location is granted, the current location is fetched in
 * lifecycleScope and the search runs afterwards; otherwise permissions are requested once, and a
 * granted result leads to the same fetch and search. The fragment is restored from the saved
 * bundle or created and added, and is saved back only while it is added.
 */
package de.tallator.bibflirt.ui.search

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.async.ExceptionHandlers
import app.base.BaseActivity
import app.binding.SearchBinding
import app.core.PriceFormatter
import app.core.AppUtils
import app.core.DebouncedClickListener2
import app.core.MainHandlers
import citysearch.CitySearchFragment as SearchFragment
import api.Locations
import boost.overview.NavigationClickListener
import com.evernote.android.state.State
import com.google.android.material.appbar.MaterialToolbar
import de.tallator.bibflirt.R
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {

    lateinit var fragment: SearchFragment
    /**
     * Views are checked in the order clearIv, fragmentContainer, inputEt, toolbar; for example, if
     * clearIv and fragmentContainer exist but inputEt does not, the exception names inputEt.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_search, null, false)
        // Remembers the id of the first required view that is missing
        var missingId = R.id.clearIv
        val clearIv = ViewBindings.findChildViewById<ImageView>(view, R.id.clearIv)
        if (clearIv != null) {
            missingId = R.id.fragmentContainer
            if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentContainer) != null) {
                missingId = R.id.inputEt
                val inputEt = ViewBindings.findChildViewById<EditText>(view, R.id.inputEt)
                if (inputEt != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar)
                    if (toolbar != null) {
                        return@lazy SearchBinding(view as ConstraintLayout, clearIv, inputEt, toolbar)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Null until the first edit, so the location path may call search with null.
     */
    @State var searchQuery: String? = null

    /**
     * A plain field, not state-saved, that stops a second permission request within this instance.
     */
    private var permissionRequested = false
    private var textWatcher: TextWatcher? = null

    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(this, 7))

        // Clearing to "" fires afterTextChanged, and the empty query searches at once.
        binding.clearIv.setOnClickListener(DebouncedClickListener2 {
            binding.inputEt.setText("")
        })

        binding.inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            // Queries of two or more characters wait 200 ms. All pending messages on the shared
            // main handler are cleared first on every edit, so only the last edit searches. An
            // empty query searches at once, and a single character triggers nothing.
            override fun afterTextChanged(editable: Editable?) {
                // For example, " ab " trims to "ab" (length 2) and searches after the delay, while
                // " a " trims to "a" and only cancels what was pending.
                val searchQuery = editable.toString().trim().toString()
                this@SearchActivity.searchQuery = searchQuery
                val mainHandler = MainHandlers.mainHandler
                mainHandler.removeCallbacksAndMessages(null)
                if (searchQuery.length >= 2) {
                    mainHandler.postDelayed({
                        // The delayed search is skipped if the activity began finishing during the
                        // 200 ms wait.
                        if (!isFinishing) {
                            fragment.search(searchQuery)
                        }
                    }, 200)
                } else if (searchQuery.isEmpty()) {
                    fragment.search(searchQuery)
                }
            }
        }.also { textWatcher = it })

        if (state != null) {
            // On restore, the bundle must hold the fragment or the !! throws; it holds it only if
            // the fragment was added when state was saved.
            fragment = (supportFragmentManager.getFragment(state, SearchFragment::class.java.name) as SearchFragment?)!!
        }
        // Covers a fresh start, where nothing was restored.
        if (!::fragment.isInitialized) {
            fragment = SearchFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        }
        // The permission is checked against PriceFormatter.instance as the context, and the search
        // waits until the location fetch in the coroutine returns.
        if (ContextCompat.checkSelfPermission(PriceFormatter.instance, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                Locations.getCurrentLocation()
                fragment.search(searchQuery)
            }
        } else if (!permissionRequested) {
            permissionRequested = true
            AppUtils.requestLocationPermissions2(this, true)
        }
        // This runs at once with any earlier location, apart from the coroutine, so with the
        // permission granted the search can run twice.
        if (Locations.lastLocation != null) {
            fragment.search(searchQuery)
        }
    }

    override fun onDestroy() {
        // Detaches the watcher kept in textWatcher from the input field.
        binding.inputEt.removeTextChangedListener(textWatcher)
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, results: IntArray) {
        super.onRequestPermissionsResult(code, permissions, results)
        // Acts only on request code 1223 when the first result is granted, and then repeats the
        // same fetch and search as onCreate.
        if (code == 1223 && results.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                Locations.getCurrentLocation()
                fragment.search(searchQuery)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The lateinit check avoids an exception when onCreate did not set the fragment.
        if (::fragment.isInitialized) {
            if (fragment.isAdded) {
                supportFragmentManager.putFragment(outState, fragment::class.java.name, fragment)
            }
        }
        super.onSaveInstanceState(outState)
    }

    companion object {
        const val DEFAULT_INT = 0
    }

}
