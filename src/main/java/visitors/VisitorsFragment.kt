/*
 * Shows the user's profile visitors in a three-column staggered grid, with VisitorsAdapter reading
 * from VisitorsViewModel and writing back to it. onViewCreated hands the view model its config,
 * Realm and subscription state before the first load. Then, while the view is started, the view
 * model's flows replace the list, patch one changed visitor, open profiles and drive the refresh
 * spinner. Visitors are reloaded on resume and marked seen on pause and when the view is
 * destroyed.
 */
package visitors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import api.Subscription
import app.base.BaseFragment
import app.core.AppContextHolder
import app.core.RealmHolder
import app.core.isActiveFragment
import app.async.ExceptionHandlers
import app.binding.FragmentVisitorsBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import dagger.hilt.android.EntryPointAccessors
import shared.resolveColorAttr
import extensions.repeatWhileStarted
import flows.collectFlow
import flows.collectFlowBlock
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import logging.AppLog
import de.tallator.bibflirt.utils.viewBinding

class VisitorsFragment : BaseFragment(R.layout.fragment_visitors),
  MainActivity.MainNavigationCallbacks {

  interface ModelConfigProvider {
    fun getModelConfig(): ModelConfig
  }

  /**
   * Resolved through a Hilt entry point when the fragment is constructed, so it is ready before
   * onViewCreated passes it to the adapter and the view model.
   */
  private val modelConfig =
    EntryPointAccessors.fromApplication(AppContextHolder.getApplication(), ModelConfigProvider::class.java).getModelConfig()

  private lateinit var visitorsAdapter: VisitorsAdapter

  private val binding by viewBinding(FragmentVisitorsBinding::bind)
  private val viewModel by viewModels<VisitorsViewModel>()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
      // 732 is the request code used when revealFlow starts an activity below, so only an OK
      // result from that activity sends a new reveal request.
      if (resultCode == Activity.RESULT_OK && requestCode == 732) {
        viewModel.makeRevealedRequest(null)
      }
    }
  }

  override fun onDestroyView() {
    // Also called in onPause, so a normal teardown marks visitors seen twice and the view model
    // must accept repeated calls.
    viewModel.markVisitorsSeen()
    super.onDestroyView()
  }

  override fun onPause() {
    super.onPause()
    viewModel.markVisitorsSeen()
  }

  override fun onResume() {
    super.onResume()
    // On first display this runs after the load in onViewCreated, so visitors are requested twice.
    viewModel.loadVisitors()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
    // Needs an attached activity; activity!! throws if the fragment is detached.
    visitorsAdapter = VisitorsAdapter(activity!!, modelConfig.visitor_details, viewModel)
    binding.recyclerView.adapter = visitorsAdapter

    binding.srl.setColorSchemeColors(
      ContextCompat.getColor(context!!, R.color.spotted_pink),
      context!!.resolveColorAttr(R.attr.colorPrimary, -1).also {
        // -1 is the fallback passed to resolveColorAttr, so receiving it means the theme attribute
        // was not resolved.
        if (it == -1) {
          throw IllegalStateException("colorPrimary could not be loaded")
        }
      }
    )

    binding.srl.setOnRefreshListener {
      viewModel.refresh()
    }

    viewModel.config = modelConfig
    viewModel.realm = RealmHolder.realm
    viewModel.revealed = Subscription.isSubscribed()
    viewModel.loadVisitors()

    viewLifecycleOwner.lifecycleScope.launch {
      this@VisitorsFragment.repeatWhileStarted {
        collectFlow(viewModel.selectedVisitorFlow, FlowCollector { visitor ->
          if (visitor != null) {
            // Matches by user_id; an updated visitor that is not in the current list is ignored.
            val index = visitorsAdapter.visitors.indexOfFirst {
              it.user_id == visitor.user_id
            }
            if (index != -1) {
              visitorsAdapter.visitors[index] = visitor
              visitorsAdapter.notifyItemChanged(index)
            }
          }
        })
        collectFlowBlock(viewModel.revealFlow) { profileClazz ->
          val intent = Intent(context, profileClazz)
          startActivityForResult(intent, 732)
        }
        collectFlowBlock(viewModel.visitorsFlow) { visitors ->
          visitorsAdapter.hideFirstItem = false
          // A single visitor gets a copy with an earlier timestamp; the adapter hides the first item
          if (visitors.size == 1) {
            visitorsAdapter.hideFirstItem = true
            val fakeVisitor = visitors[0].clone()
            // For example, one visit at timestamp 1000 becomes the list [original at 1000, copy at
            // 999], with hideFirstItem set.
            fakeVisitor.visit_timestamp = fakeVisitor.visit_timestamp - 1
            visitors.add(fakeVisitor)
          }
          // The whole list is replaced, so notifyDataSetChanged rebinds every item rather than
          // animating single changes.
          visitorsAdapter.visitors.clear()
          visitorsAdapter.visitors.addAll(visitors)
          visitorsAdapter.notifyDataSetChanged()
        }
        collectFlowBlock(viewModel.revealRequests) { userId ->
          AppLog.instance.log("startProfileActivity")
          val intent = OtherProfileActivity.createIntent(
            context!!,
            userId,
            "Setting",
            "visit",
            null
          )
          context!!.startActivity(intent)
        }
        collectFlowBlock(viewModel.refreshFlow) {
          // The emitted value is inverted: false shows the spinner and true hides it.
          binding.srl.isRefreshing = !it
        }
      }
    }
  }

  override fun onNavigateBack() {
    if (isActiveFragment) {
      // Does nothing unless this fragment is the active one; back jumps to the top instantly,
      // while up at onNavigateUp scrolls there smoothly.
      binding.recyclerView.scrollToPosition(0)
    }
  }

  override fun onNavigateUp() {
    if (isActiveFragment) {
      binding.recyclerView.smoothScrollToPosition(0)
    }
  }
}
