/*
 * Shows profile visitors in a three-column staggered grid and connects a VisitorsViewModel to the
 * list, the pull-to-refresh control and profile navigation. onViewCreated gives the view model its
 * context, config, Realm instance and reveal flag before the first loadVisitors call, because the
 * view model's queries and reveal request depend on them. The visitors LiveData feeds the adapter,
 * a revealed visitor opens that visitor's profile, and any emission of newVisitorLiveData stops
 * the refresh spinner. New-visitor flags are cleared on pause and when the view is destroyed, and
 * visitors are reloaded on every resume.
 */
package app.visitors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.base.LoggingFragment
import app.util.AppContext
import app.util.RealmProvider
import app.util.isFragmentActive
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentVisitorsBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch
import pusher.AppConfig

class VisitorsFragment : LoggingFragment(R.layout.fragment_visitors), MainActivity.TabScrollListener {
    /**
     * Looked up through the ConfigEntryPoint interface against the application context when the
     * fragment is constructed; the same ModelConfig goes to both the adapter and the view model.
     */
    private val config = b9.b_2.a(AppContext.get(), ConfigEntryPoint::class.java).config()

    interface ConfigEntryPoint {
        fun config(): ModelConfig
    }

    private val binding: FragmentVisitorsBinding by viewBinding(FragmentVisitorsBinding::bind)

    private lateinit var visitorsAdapter: VisitorsAdapter

    private val viewModel: VisitorsViewModel by viewModels()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with request code 732 does anything; every other code or result is
        // ignored. The work runs in a coroutine because makeRevealedRequest suspends.
        lifecycleScope.launch(k9.c_2.b) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    when (requestCode) {
                        // Repeats the reveal request for the stored user id
                        732 -> viewModel.makeRevealedRequest(null)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        viewModel.markNewVisitorsSeen()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        viewModel.markNewVisitorsSeen()

        // Resets the list to its first item so the tab reopens at the latest visits, and touches
        // the binding only while isFragmentActive returns true.
        if (isFragmentActive(this)) {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-reads Realm and starts a network fetch each time the fragment resumes, so on first
        // display this runs again right after the call in onViewCreated.
        viewModel.loadVisitors()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager =
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)

        // activity!! throws if the fragment is not attached at this point.
        visitorsAdapter = VisitorsAdapter(activity!!, config.visitor_details, viewModel)

        binding.recyclerView.adapter = visitorsAdapter

        binding.srl.setOnRefreshListener(VisitorsRefreshListener(this))

        // These assignments must come before loadVisitors, which queries realm at once and whose
        // fetch reads config for badge counts; openProfile later relies on context.
        viewModel.context = activity!!
        viewModel.config = config
        viewModel.realm = RealmProvider.get()
        viewModel.revealed = AppConfig.isVisitorRevealed()

        viewModel.loadVisitors()

        viewModel.getRevealedVisitorLiveData().observe(viewLifecycleOwner) { visitor ->
            viewModel.openProfile(visitor)
        }

        // Any emission ends the refresh spinner, whatever the list holds.
        viewModel.newVisitorLiveData.observe(viewLifecycleOwner) {
            binding.srl.isRefreshing = false
        }

        viewModel.visitors.observe(viewLifecycleOwner) { visitors ->
            visitorsAdapter.submitList(visitors)
        }
    }

    /**
     * Both TabScrollListener callbacks do nothing unless isFragmentActive returns true.
     */
    override fun scrollListToTop() {
        if (isFragmentActive(this)) {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    override fun smoothScrollListToTop() {
        if (isFragmentActive(this)) {
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }

}
