/*
 * Shows visitor entries from BriteDorViewModel in a three-column staggered grid, with
 * pull-to-refresh calling reload and a scroll listener that loads further pages. While the view is
 * at least STARTED, three view-model flows are collected side by side: events open another user's
 * profile screen, subscription changes redraw the whole list, and state updates drive the refresh
 * spinner, the list's visibility, its contents and an error toast. The adapter is created in
 * onViewCreated before any collector starts, because every collector and the grid depend on it.
 * The MainActivity navigation callbacks scroll back to the top only while this fragment is active.
 */
package visitors

import app.base.BaseFragment
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.core.isActiveFragment
import shared.resolveColorAttr
import de.tallator.bibflirt.R
import app.binding.FragmentBriteDorBinding
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel
import de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel
import de.tallator.bibflirt.utils.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.AppLog
import britedor.BriteDorAdapter
import britedor.BriteDorDiffCallback

class BriteDorFragment : BaseFragment(), MainActivity.MainNavigationCallbacks {

    private val binding by viewBinding(FragmentBriteDorBinding::bind)

    /**
     * Assigned in onViewCreated before the collectors launch; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var briteDorAdapter: BriteDorAdapter

    /**
     * Public so that ScrollPaginationListener can read the paging counters and loading state and
     * request the next page.
     */
    val viewModel: BriteDorViewModel by viewModels()

    /**
     * Must be injected before onViewCreated, because it is handed to the adapter there.
     */
    @Inject
    lateinit var profile: ModelProfile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        briteDorAdapter = BriteDorAdapter(requireContext(), viewModel, profile = profile)
        binding.recyclerView.adapter = briteDorAdapter
        binding.recyclerView.addOnScrollListener(ScrollPaginationListener(this))
        binding.srl.setColorSchemeColors(
            ContextCompat.getColor(context!!, R.color.spotted_pink),
            context!!.resolveColorAttr(R.attr.colorPrimary, -1).also {
                // The check throws IllegalStateException when the attribute yields the -1 default,
                // so the spinner never gets an unresolved colour.
                check(it != -1) { "colorPrimary could not be loaded" }
            }
        )
        binding.srl.setOnRefreshListener { viewModel.reload() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts from scratch
            // when it returns, so no updates reach a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own coroutine because collect suspends until its flow ends,
                // so a second collect in the same coroutine would never start.
                launch {
                    viewModel.events.collect { profileId ->
                        AppLog.debug("startProfileActivity")
                        val intent = OtherProfileActivity.IntentFactory.createIntent(context!!, profileId, "Setting", "visit", null)
                        context!!.startActivity(intent)
                    }
                }
                launch {
                    // Only an update with subscribed set to true triggers a full rebind; false
                    // values are ignored.
                    viewModel.subscriptions.collect { subscribed ->
                        if (subscribed.subscribed) briteDorAdapter.notifyDataSetChanged()
                    }
                }
                launch {
                    viewModel.state.collect { state ->
                        binding.srl.isRefreshing = state.isLoading
                        binding.recyclerView.visibility = if (!state.winkers.isNullOrEmpty()) View.VISIBLE else View.GONE
                        // Reset on every emission so the flag from an earlier one-item state does
                        // not carry over to larger lists.
                        briteDorAdapter.hideFirstItem = false
                        // A null winker list counts as empty; building a fresh list keeps the
                        // padding below out of the state's own list.
                        val items = arrayListOf<BriteDorModel>().apply { addAll(state.winkers ?: emptyList()) }
                        // A lone winker gets a copy with an earlier timestamp appended and the adapter is flagged
                        if (items.size == 1) {
                            briteDorAdapter.hideFirstItem = true
                            items.first().copy().apply {
                                // For example, a wink timestamp of 1000 gives the appended copy
                                // 999; a null timestamp stays null on the copy.
                                winkTimestamp?.let { ws -> winkTimestamp = ws.toLong() - 1L }
                            }.let { fakeItem -> items.add(fakeItem) }
                        }
                        // The diff is calculated before the adapter's items are replaced, then
                        // dispatched once they hold the new list.
                        val diffResult = DiffUtil.calculateDiff(BriteDorDiffCallback(briteDorAdapter, items))
                        briteDorAdapter.items.clear()
                        briteDorAdapter.items.addAll(items)
                        diffResult.dispatchUpdatesTo(briteDorAdapter)

                        // The toast appears on every emission that carries a non-empty error, so
                        // repeated emissions repeat it.
                        if (!state.error.isNullOrEmpty()) {
                            Toast.makeText(requireContext(), R.string.misc_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    override fun onNavigateBack() {
        // Jumps to the top without animation, whereas onNavigateUp scrolls there smoothly.
        if (isActiveFragment) binding.recyclerView.scrollToPosition(0)
    }

    override fun onNavigateUp() {
        if (isActiveFragment) binding.recyclerView.smoothScrollToPosition(0)
    }

}
